/*
 * Embeds a web search page in a WebView inside a swipe-to-refresh layout. The menu search box only
 * shows a toast pointing to the page for any typing or submit. A private WebViewClient keeps link
 * navigation inside the view and drives the spinner from page start and finish. The back key walks
 * the web history before leaving, and pull-to-refresh clears the WebView cache and reloads.
 */
package com.albetra.codebreaker.crackstatus;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class WebSearchFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener {

    WebView webView;

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint("Search Will Not Work Here");
        // Replaced a few lines below by the toast listener, so the interface methods above are not
        // reached through this view.
        searchView.setOnQueryTextListener(this);
        super.onCreateOptionsMenu(menu, inflater);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning true marks the query as handled, so the SearchView does nothing
                // further with it.
                Toast.makeText(getActivity(), "Use the Web search below", Toast.LENGTH_SHORT).show();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                Toast.makeText(getActivity(), "Use the Web search below", Toast.LENGTH_SHORT).show();
                return true;
            }

        });
        searchItem.setActionView(searchView);
    }

    SwipeRefreshLayout swipeRefresh;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.webview, container, false);
        setHasOptionsMenu(true);
        swipeRefresh = (SwipeRefreshLayout) myFragmentView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setRefreshing(true);
        webView=(WebView)myFragmentView.findViewById(R.id.myWebView);
        WebSettings webSettings=webView.getSettings();
        // JavaScript and DOM storage are on for the page's scripts; with LOAD_CACHE_ELSE_NETWORK,
        // cached copies are served even when stale until onRefresh clears the cache.
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webView.loadUrl("https://crackwatch.com/search");
        webView.setBackgroundColor(Color.parseColor("#ff252e39"));
        webView.setWebViewClient(new SearchWebViewClient());
        // Let the back key navigate the web history first
        webView.setOnKeyListener(new View.OnKeyListener()   {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acts on key-down only; with no history left it returns false, so the back key
                // reaches the activity as usual.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                    WebView webView = (WebView) v;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        // Posted to run after layout: it shows the spinner and reloads with SearchWebViewClient in
        // place, whose onPageFinished then clears the spinner.
        swipeRefresh.post (new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                webView.loadUrl("https://crackwatch.com/search");
                webView.setWebViewClient(new SearchWebViewClient());
            }
        });
        return myFragmentView;
    }

    /**
     * Returning true after loadUrl keeps every clicked link inside this WebView instead of handing
     * it to another app.
     */
    private class SearchWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Page start and finish toggle the shared swipeRefresh spinner, so it tracks in-page
            // navigation as well as pull-to-refresh.
            swipeRefresh.setRefreshing(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            swipeRefresh.setRefreshing(false);
            super.onPageFinished(view, url);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // swipeRefresh is null until onCreateView has run.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.destroyDrawingCache();
            swipeRefresh.clearAnimation();

        }
    }
    @Override
    public void onRefresh() {
        // Clearing the cache, disk files included, forces a network fetch despite
        // LOAD_CACHE_ELSE_NETWORK; the spinner started by the swipe stays on until onPageFinished.
        webView.clearCache(true);
        webView.loadUrl("https://crackwatch.com/search");
        webView.setWebViewClient(new SearchWebViewClient());
    }
}
