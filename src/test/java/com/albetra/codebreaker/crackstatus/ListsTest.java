/*
 * Feeds the two list pages from files served by FeedServer and checks what their rows show,
 * pull-to-refresh, search filtering, image loading, row clicks, the server-down panel and failed
 * requests. BASE points page 0 at latest.json and page 1 at games.json. Tests rewrite these files
 * between refreshes to change what the next request returns. waitForRows polls the list's child
 * count and its spinner, because Volley answers on its own threads and reaches the UI only when
 * the main looper runs.
 */
package com.albetra.codebreaker.crackstatus;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ListsTest extends AppTest {
    /**
     * The first entry feeds page 0 (Latest) and the second feeds page 1 (Games); FeedServer
     * replaces {server} with its own address.
     */
    static final String BASE = "[{\"link\": \"{server}/latest.json\", \"title\": \"Latest\"}, {\"link\": \"{server}/games.json\", \"title\": \"Games\"}]";
    static final String LATEST_ALPHA = "{\"title\": \"Alpha\", \"image\": \"{server}/a.png\", \"sceneGroup\": \"NOVA\", \"date\": \"2026-12-01\"}";
    /**
     * Beta carries "undefined" in every field, which the Games page turns into Not Cracked, 0 and
     * Unknown.
     */
    static final String LATEST_BETA = "{\"title\": \"Beta\", \"image\": \"{server}/b.png\", \"sceneGroup\": \"undefined\", \"date\": \"undefined\"}";
    static final String GAMES_ALPHA = "{\"title\": \"Alpha\", \"image\": \"{server}/a.png\", \"SceneGroup1\": \"NOVA\", \"followersCount\": \"15\", \"DRM1\": \"Steam\", \"crackDate\": \"2026-12-01\"}";
    static final String GAMES_BETA = "{\"title\": \"Beta\", \"image\": \"{server}/b.png\", \"SceneGroup1\": \"undefined\", \"followersCount\": \"undefined\", \"DRM1\": \"undefined\", \"crackDate\": \"undefined\"}";
    static final String[] FEED = {"base.json", BASE, "latest.json", "[" + LATEST_ALPHA + ", " + LATEST_BETA + "]",
            "games.json", "[" + GAMES_ALPHA + ", " + GAMES_BETA + "]"};

    CrackStatus activity;

    /** Goes to the page as a user would, by its tab, and waits for its list to show n rows. */
    RecyclerView show(int page, int n) throws Exception {
        tap(activity, page);
        return waitForRows(page, n);
    }

    /** Waits until the page's list shows n rows and its spinner has stopped, so no load is pending. */
    RecyclerView waitForRows(int page, final int n) throws Exception {
        final View view = page(activity, page).getView();
        final RecyclerView list = (RecyclerView) view.findViewById(R.id.clist);
        // Also waiting for the spinner to stop makes sure no load is still in flight that could
        // change the rows after the count matches.
        waitFor(() -> list.getChildCount() == n && !((SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        return list;
    }

    @Test
    public void latestShowsCompactRowsAndPullReloads() throws Exception {
        serve(FEED);
        activity = start();
        // The activity opens on page 1, and page 0 is already created as its neighbour in the
        // pager, so its list loads without a tap.
        RecyclerView list = waitForRows(0, 2); // loads without a visit to its tab
        assertEquals(Arrays.asList("Alpha | NOVA | 2026-12-01", "Beta | undefined | undefined"), rows(list));
        // A cracked entry's group is shown in status, while an uncracked entry's is shown in
        // status1.
        assertEquals("NOVA", ((TextView) list.getChildAt(0).findViewById(R.id.status)).getText().toString());
        assertEquals("undefined", ((TextView) list.getChildAt(1).findViewById(R.id.status1)).getText().toString());
        // a row recycled for an entry of the other status shows no stale status
        RecyclerView.ViewHolder recycled = list.getChildViewHolder(list.getChildAt(0));
        // Rebinding one holder to Beta and then back to Alpha checks that each bind hides the
        // status view it doesn't use.
        list.getAdapter().onBindViewHolder(recycled, 1);
        assertEquals("Beta | undefined | undefined", String.join(" | ", texts(recycled.itemView)));
        list.getAdapter().onBindViewHolder(recycled, 0);
        assertEquals("Alpha | NOVA | 2026-12-01", String.join(" | ", texts(recycled.itemView)));

        // Only latest.json changes, so a single row after onRefresh proves that the list was
        // requested again.
        serve("latest.json", "[" + LATEST_ALPHA + "]");
        ((CrackListFragment) page(activity, 0)).onRefresh();
        assertEquals(Arrays.asList("Alpha | NOVA | 2026-12-01"), rows(waitForRows(0, 1)));
    }

    @Test
    public void gamesShowFullRowsAndPullRereadsTheBaseFeed() throws Exception {
        serve(FEED);
        activity = start();
        assertEquals(Arrays.asList("Alpha | Cracked | NOVA | 15 | Steam", "Beta | Not Cracked | Not Cracked | 0 | Unknown"),
                rows(waitForRows(1, 2)));

        // The list URL now comes only from the rewritten base feed, so one row proves that refresh
        // reads base.json again rather than reusing the earlier link.
        serve("base.json", BASE.replace("games.json", "other.json"), "other.json", "[" + GAMES_BETA + "]");
        final CrackListFragment2 games = (CrackListFragment2) page(activity, 1);
        games.onRefresh();
        assertEquals(Arrays.asList("Beta | Not Cracked | Not Cracked | 0 | Unknown"), rows(waitForRows(1, 1)));

        // 1001 entries are served, and the adapter must end with exactly 1000 of them.
        StringBuilder many = new StringBuilder("[" + GAMES_BETA); // more entries than the list holds
        for (int i = 0; i < 1000; i++) many.append(", ").append(GAMES_ALPHA);
        serve("other.json", many + "]");
        games.onRefresh();
        waitFor(() -> games.recyclerView.getAdapter().getItemCount() == 1000 && !games.swipeRefresh.isRefreshing());
    }

    @Test
    public void searchFiltersEachListAndWarnsOnShortSubmit() throws Exception {
        serve(FEED);
        activity = start();
        for (int page : new int[] {1, 0}) {
            show(page, 2);
            // "steam" matches Alpha's DRM on page 1 and "12-01" matches Alpha's date on page 0;
            // passing false filters as the user types, without submitting.
            searchView(activity).setQuery(page == 1 ? "steam" : "12-01", false);
            assertEquals(page == 1 ? "Alpha | Cracked | NOVA | 15 | Steam" : "Alpha | NOVA | 2026-12-01",
                    String.join("; ", rows(waitForRows(page, 1))));
            ShadowToast.reset();
            // A submitted query of 2 characters gives the toast, whose text sets the minimum
            // length at 3.
            searchView(activity).setQuery("ab", true);
            assertEquals("Your search query must not be less than 3 characters", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void rowsFetchTheirImageAndToastTheirTitleOnClick() throws Exception {
        serve(FEED);
        // Only a.png is served; b.png gets a 404, so only Alpha's row can show a bitmap.
        Files.copy(Paths.get("stubs/feed/blue.png"), new File(folder.getRoot(), "a.png").toPath());
        activity = start();
        RecyclerView list = waitForRows(1, 2);
        final ImageView image = (ImageView) list.getChildAt(0).findViewById(R.id.VollyNetworkImageView1);
        // The wait passes only once the bitmap shown is the same object held in VolleySingleton's
        // image cache.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && VolleySingleton.instance.imageCache.snapshot().containsValue(((BitmapDrawable) image.getDrawable()).getBitmap()));
        list.getChildAt(1).performClick();
        assertEquals("Beta", ShadowToast.getTextOfLatestToast());
    }

    void assertServerDown(int page, String title) throws Exception {
        final View view = page(activity, page).getView();
        waitFor(() -> view.findViewById(R.id.serverdown).getVisibility() == View.VISIBLE);
        assertEquals(title, ((TextView) view.findViewById(R.id.servertext)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.clist).getVisibility());
    }

    @Test
    public void aServerDownLinkShowsThePanelWithItsTitle() throws Exception {
        // The link "sd" makes a page show its server-down panel with the entry's title instead of
        // loading a list.
        serve("base.json", "[{\"link\": \"sd\", \"title\": \"Back soon\"}, {\"link\": \"sd\", \"title\": \"Maintenance\"}]");
        activity = start();
        // Page 1 takes the second entry's title and page 0 the first.
        assertServerDown(1, "Maintenance");
        tap(activity, 0);
        assertServerDown(0, "Back soon");
    }

    @Test
    public void aFailedRequestOnlyStopsTheSpinner() throws Exception {
        serve(FEED);
        activity = start();
        RecyclerView list = waitForRows(1, 2);
        // missing.json gets a 404; after that error the old two rows stay visible and only the
        // spinner stops.
        serve("base.json", BASE.replace("games.json", "missing.json"));
        final CrackListFragment2 games = (CrackListFragment2) page(activity, 1);
        games.onRefresh();
        waitFor(() -> !games.swipeRefresh.isRefreshing());
        assertEquals(2, rows(list).size());
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
