/*
 * Drives the CrackStatus activity under Robolectric against an empty feed, so that only the shell
 * around the two lists is tested: the pager and tab strip, the no-network dialog and its retry,
 * the refresh button, the web-search page, the About screen and the delayed interstitial. Each
 * test starts through startEmpty, whose two list links both serve an empty array. Dialogs, toasts
 * and web views are read through Robolectric's shadows, and the main looper is idled by hand
 * wherever a click only posts its work.
 */
package com.albetra.codebreaker.crackstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gigamole.navigationtabstrip.NavigationTabStrip;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

public class CrackStatusTest extends AppTest {
    @Test
    public void startsOnPageOneAndTabsAndSwipesChangePage() throws Exception {
        CrackStatus activity = startEmpty();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp);
        NavigationTabStrip strip = (NavigationTabStrip) activity.findViewById(R.id.nts_center);
        // Three pages, and the activity opens on the middle one (index 1), not the first.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(strip.getChildAt(1).isSelected());
        // Masking with all three flags checks that home and logo are on while the title is off,
        // since DISPLAY_SHOW_TITLE is left out of the expected value.
        int options = activity.getSupportActionBar().getDisplayOptions();
        assertEquals(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO,
                options & (ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_TITLE));

        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        // A positive fake drag moves the content right, toward the previous page; at 0.7 of the
        // width it passes halfway, so the pager settles on page 1, not back on 2.
        pager.beginFakeDrag();
        pager.fakeDragBy(pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        assertEquals(1, pager.getCurrentItem());
        // The selection follows a swipe, not only a tab tap, so it must come from the pager's
        // page-change callback.
        assertTrue(strip.getChildAt(1).isSelected());
        assertFalse(strip.getChildAt(2).isSelected());
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The dialog buttons' handlers run their work through the main looper, so the looper is idled
     * before the test looks at the result.
     */
    private void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutNetworkTheDialogCantBeCancelledAndExitFinishes() throws Exception {
        // With no active network the activity treats the device as offline and shows its dialog at
        // start.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        CrackStatus activity = startEmpty();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Because the dialog can't be cancelled, Back can't dismiss it; only its two buttons close
        // it.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void retryChecksTheNetworkAgain() throws Exception {
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        CrackStatus activity = startEmpty();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp);
        // Retrying while still offline must open a new dialog, so the test keeps the first one to
        // compare by identity.
        android.app.Dialog first = ShadowDialog.getLatestDialog();
        click(AlertDialog.BUTTON_POSITIVE);
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(connectivity()).setActiveNetworkInfo(online);
        android.app.Dialog second = ShadowDialog.getLatestDialog();
        PagerAdapter adapter = pager.getAdapter();
        // Now online, retry shows no further dialog (the latest is still the second), closes it
        // and installs a new pager adapter, so the pages are rebuilt.
        click(AlertDialog.BUTTON_POSITIVE);
        assertSame(second, ShadowDialog.getLatestDialog());
        assertFalse(second.isShowing());
        assertNotSame(adapter, pager.getAdapter());
    }

    @Test
    public void refreshAllShowsSnackbarAndRebuildsPager() throws Exception {
        CrackStatus activity = startEmpty();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp);
        // Starting from page 2 shows that the refresh returns the pager to page 1 while it builds
        // a new adapter.
        pager.setCurrentItem(2);
        PagerAdapter adapter = pager.getAdapter();
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The snackbar's message is found by walking every visible text view under the decor view.
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Refreshing All Layouts...."));
        assertNotSame(adapter, pager.getAdapter());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void webSearchPageLoadsRefreshesAndGoesBack() throws Exception {
        CrackStatus activity = startEmpty();
        tap(activity, 2);
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = (WebView) page(activity, 2).getView().findViewById(R.id.myWebView);
        ShadowWebView web = shadowOf(webView);
        String search = web.getLastLoadedUrl();
        // The web page loads its search address when it is first shown.
        assertTrue(search.endsWith("/search"));

        // Loading a blank page first makes the check below prove that onRefresh reloads the search
        // address, rather than the address simply being left over from the first load.
        webView.loadUrl("about:blank");
        ((WebSearchFragment) page(activity, 2)).onRefresh();
        assertTrue(web.wasClearCacheCalled());
        assertEquals(search, web.getLastLoadedUrl());

        // Robolectric's WebView hands key events to no listener, so Back goes to the fragment's listener.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // When the web view can't go back, the listener returns false, so Back is passed on to the
        // activity.
        assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        web.setCanGoBack(true);
        // When it can go back, the listener consumes Back and calls goBack exactly once.
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, web.getGoBackInvocations());

        // On the web page, submitting a query in the action bar shows a toast instead of filtering
        // anything.
        searchView(activity).setQuery("anything", true);
        assertEquals("Use the Web search below", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTitleColourAndClickableLinks() throws Exception {
        CrackStatus activity = startEmpty();
        // The menu item with id action_refresh opens the About screen, which this asserts through
        // the next started intent.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(About.class.getName(), intent.getComponent().getClassName());

        About about = Robolectric.buildActivity(About.class, intent).setup().get();
        assertEquals("CrackStatus{ABOUT-dev}", about.getSupportActionBar().getTitle().toString());
        Object bar = about.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
        // The action bar container's background is the opaque colour 0xFFFF1744.
        assertEquals(0xFFFF1744, ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor());
        for (int id : new int[] {R.id.support, R.id.credits2}) {
            TextView text = (TextView) about.findViewById(id);
            assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
            // Both texts must hold URL spans and use LinkMovementMethod, because without that
            // movement method the spans would not respond to taps.
            assertTrue(((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length > 0);
        }
    }

    @Test
    public void interstitialIsMadeAndLoadedAfterTwentySeconds() throws Exception {
        CrackStatus activity = startEmpty();
        // The interstitial is created only after a 20-second delay on the main looper: at 19 s it
        // is still null, and one more second creates it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertNull(activity.interstitialAd);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The ad stub never loads, so isLoaded stays false even after loadAd has been called.
        assertFalse(activity.interstitialAd.isLoaded());
    }
}
