/*
 * Runs CrackStatus against a feed server that is already running, visits pages 1, 0 and 2 through
 * their tabs, prints each page's rows, server-down text or web address, and saves a PNG of the
 * screen for each page. It reuses AppTest's static helpers but doesn't extend the class, so it
 * starts no FeedServer of its own and resets nothing afterwards.
 */
package com.albetra.codebreaker.crackstatus;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.gigamole.navigationtabstrip.NavigationTabStrip;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches CrackStatus under Robolectric against the feed stand-in at -Dfeed (default
 * http://127.0.0.1:8080), taps each tab as a user would, prints what each page shows and writes
 * target/screen-page-N.png. Not part of the plain test run: mvn test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // The feed base comes from the system property "feed", and "/base.json" is appended to it.
        final CrackStatus activity = AppTest.start(System.getProperty("feed", "http://127.0.0.1:8080") + "/base.json");
        NavigationTabStrip strip = (NavigationTabStrip) activity.findViewById(R.id.nts_center);
        for (final int page : new int[] {1, 0, 2}) {
            strip.getChildAt(page).performClick();
            System.out.println("== Page " + page + ": " + ((android.widget.TextView) strip.getChildAt(page)).getText());
            if (page == 2) {
                // The web page's fragment creates its view only after the tap, so the test waits
                // before reading the URL.
                AppTest.waitFor(() -> AppTest.page(activity, 2).getView() != null);
                System.out.println(((WebView) AppTest.page(activity, 2).getView().findViewById(R.id.myWebView)).getUrl());
            } else {
                final View view = AppTest.page(activity, page).getView();
                // A list page counts as ready when it shows at least one row or its server-down
                // panel.
                AppTest.waitFor(() -> ((RecyclerView) view.findViewById(R.id.clist)).getChildCount() > 0
                                || view.findViewById(R.id.serverdown).getVisibility() == View.VISIBLE);
                for (String row : AppTest.rows((RecyclerView) view.findViewById(R.id.clist))) System.out.println(row);
                if (view.findViewById(R.id.serverdown).getVisibility() == View.VISIBLE) {
                    System.out.println("Server down: " + ((android.widget.TextView) view.findViewById(R.id.servertext)).getText());
                }
            }
            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; NATIVE graphics mode is what lets
            // draw produce real pixels here.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new android.graphics.Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen-page-" + page + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
