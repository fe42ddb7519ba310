package com.albetra.codebreaker.crackstatus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gigamole.navigationtabstrip.NavigationTabStrip;

import feed.FeedServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts CrackStatus as the launcher would, with both lists reading a feed served by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    FeedServer feed;

    @After
    public void stopFeed() {
        if (feed != null) feed.stop();
        VolleySingleton.instance = null;
    }

    /** Serves the given name and content pairs, written into this test's folder. */
    void serve(String... files) throws IOException {
        for (int i = 0; i < files.length; i += 2) {
            Files.write(new File(folder.getRoot(), files[i]).toPath(), files[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        if (feed == null) feed = new FeedServer(folder.getRoot(), 0);
    }

    /** Serves a base feed whose two lists are empty and starts CrackStatus on it. */
    CrackStatus startEmpty() throws IOException {
        serve("base.json", "[{\"link\": \"{server}/empty.json\", \"title\": \"\"}, {\"link\": \"{server}/empty.json\", \"title\": \"\"}]",
                "empty.json", "[]");
        return start();
    }

    CrackStatus start() {
        return start(feed.url() + "/base.json");
    }

    /** Starts CrackStatus with both list fragments' baseUrl set to base before their first request. */
    static CrackStatus start(final String base) {
        org.robolectric.android.controller.ActivityController<CrackStatus> controller = Robolectric.buildActivity(CrackStatus.class);
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentPreAttached(FragmentManager fm, Fragment f, Context context) {
                if (f instanceof CrackListFragment) ((CrackListFragment) f).baseUrl = base;
                if (f instanceof CrackListFragment2) ((CrackListFragment2) f).baseUrl = base;
            }
        }, false);
        return controller.setup().get();
    }

    /** Taps the tab of page i, as a user would. */
    static void tap(CrackStatus activity, int i) {
        ((NavigationTabStrip) activity.findViewById(R.id.nts_center)).getChildAt(i).performClick();
    }

    /** The pager's fragment for page i. */
    static Fragment page(CrackStatus activity, int i) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + i);
    }

    /** The texts that each shown row of the list shows, joined by " | ". */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(String.join(" | ", texts(list.getChildAt(i))));
        return rows;
    }

    /** The non-empty texts of the visible text views in and under view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).length() > 0) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The action bar's shown search view, which the current page's menu set up. */
    static SearchView searchView(CrackStatus activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return find(activity.getWindow().getDecorView());
    }

    private static SearchView find(View view) {
        if (view instanceof SearchView && view.isShown()) return (SearchView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Runs the main looper until the condition holds, while Volley's threads reach the feed. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in 10 s");
    }
}
