/*
 * Loads game crack entries over HTTP in two steps and shows them in a RecyclerView with
 * pull-to-refresh and a search filter. While latestLink is empty, loadCracks goes through
 * loadLatest, which reads the base feed and takes the link and title from its second element. It
 * then either shows the server-down panel or keeps the link and calls loadCracks again, which now
 * fetches the list from that link. The parsed list is copied into six parallel arrays, with count
 * giving the number of filled slots. showCracks and the search listener both rebuild CrackEntry
 * lists from those slots and install a fresh adapter each time.
 */
package com.albetra.codebreaker.crackstatus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrackListFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener {
    RecyclerView recyclerView;
    String baseUrl = "https://games-feed.example";
    public String latestLink = "";
    /**
     * Parallel arrays indexed by feed position: slot i of each array belongs to the same game, and
     * their size caps one load at 1000 entries.
     */
    String[] images = new String[1000];
    String[] titles = new String[1000];
    String[] statuses = new String[1000];
    String[] groups = new String[1000];
    String[] followers = new String[1000];
    String[] drms = new String[1000];
    /**
     * Marker compared with the link read from the base feed; a match switches the screen to the
     * server-down panel.
     */
    String lastLink = "sd";
    JSONArray games;
    ArrayList<CrackEntry> cracks = new ArrayList<>();
    /**
     * count is the number of array slots filled by the last parse, and it bounds every loop over
     * the arrays.
     */
    int reserved = 0, count, index;
    SwipeRefreshLayout swipeRefresh;
    RequestQueue requestQueue;

    TextView serverText;
    RelativeLayout serverDownLayout;

    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        // Emptying the link makes loadCracks read the base feed again instead of reusing the
        // previous list link.
        latestLink = "";
        loadCracks();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    public void loadLatest() {

        swipeRefresh.setRefreshing(true);
        // Clearing the queue's cache keeps the base feed request from being answered with a stored
        // copy.
        requestQueue.getCache().clear();
        StringRequest request = new StringRequest(Request.Method.GET, baseUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    games = new JSONArray(response);

                    // Index 1 is the array's second element; the first is not read. A feed with
                    // fewer than two elements throws JSONException, which stops the spinner and
                    // leaves the list unchanged.
                    JSONObject post = games.getJSONObject(1);

                    latestLink = post.get("link").toString();
                    String title = post.get("title").toString();
                    Log.e("Loaded Games", ",From Latest Games:" + latestLink);

                    // a link equal to the marker means the server is down; its title is shown instead
                    if (latestLink.equals(lastLink)) {

                        recyclerView.setVisibility(View.GONE);
                        serverDownLayout.setVisibility(View.VISIBLE);
                        serverText.setText(title);
                        swipeRefresh.setRefreshing(false);


                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        serverDownLayout.setVisibility(View.GONE);
                        // latestLink is now non-empty, so this call takes the list-fetching branch
                        // instead of coming back here.
                        loadCracks();
                    }

                } catch (JSONException e) {
                    swipeRefresh.setRefreshing(false);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefresh.setRefreshing(false);
                Log.e("Error:1", ",Something Went Wrong GITHUB api" + error);

            }
        });
        requestQueue.add(request);

    }

    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }

    public void loadCracks() {
        swipeRefresh.setRefreshing(true);

        // An empty link means the list URL is not known yet, so the base feed is fetched first,
        // and its response calls back into this method.
        if (latestLink.equals("")) {
            loadLatest();
        } else {

            StringRequest request;
            request = new StringRequest(Request.Method.GET, latestLink, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        games = new JSONArray(s);

                        int length = games.length();
                        Log.e("Loaded Games", ",From Latest Games:" + length);
                        // count is reset before parsing. If a JSONException occurs partway, count
                        // stays at the number of entries read so far, showCracks is skipped, the
                        // old adapter stays, and the search listener filters only those slots.
                        count = 0;

                        // Stops at the feed length or the array capacity, whichever is smaller; a
                        // feed of 1500 items fills 1000 slots and drops the rest.
                        while (count < length && count < titles.length) {


                            JSONObject post = games.getJSONObject(count);


                            // Each get throws JSONException if its key is missing, so every
                            // element must carry all six keys for the parse to finish.
                            String crackDate = post.get("crackDate").toString();
                            String title = post.get("title").toString();
                            String image = post.get("image").toString();
                            String group = post.get("SceneGroup1").toString();
                            String follow = post.get("followersCount").toString();
                            String drm = post.get("DRM1").toString();

                            titles[count] = title;
                            images[count] = image;
                            // Status comes only from crackDate: the literal "undefined" gives "Not
                            // Cracked" and any other value gives "Cracked", which is the string
                            // CrackAdapter compares against.
                            if (crackDate.equals("undefined")) {
                                statuses[count] = "Not Cracked";
                            } else {
                                statuses[count] = "Cracked";
                            }
                            groups[count] = group;
                            followers[count] = follow;
                            drms[count] = drm;

                            count++;
                        }
                        showCracks();

                    } catch (JSONException e) {
                        swipeRefresh.setRefreshing(false);
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    swipeRefresh.setRefreshing(false);
                    Log.e("Volley", "No Internet Connection link" + latestLink);
                }
            });
            requestQueue.add(request);
        }
    }

    public void showCracks() {
        // This local list shadows the cracks field, which keeps the empty list given to the first
        // adapter.
        ArrayList<CrackEntry> cracks = new ArrayList<>();

        if (games != null) {
            for (index = 0; index < count; index++) {
                CrackEntry crack = new CrackEntry(titles[index], images[index], statuses[index], groups[index], followers[index], drms[index]);
                cracks.add(crack);
            }
        }

        // Each load installs a new adapter instead of updating the old one; no click listener is
        // passed, so taps only show the title toast.
        CrackAdapter adapter = new CrackAdapter(getActivity(), cracks, null);
        recyclerView.setAdapter(adapter);
        swipeRefresh.setRefreshing(false);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        SearchView sv = (SearchView) item.getActionView();
        sv.setQueryHint("Game|Group|Status|DRM");
        sv.setOnQueryTextListener(this);
        // Starts a load in addition to the one posted from onCreateView, so two request chains can
        // be in flight once the menu is built.
        loadCracks();


        super.onCreateOptionsMenu(menu, inflater);
        // A SearchView holds one query listener, so this anonymous listener replaces the fragment
        // set just above, whose own methods only return false.
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // A shorter query only gets a warning; returning false leaves the rest of submit
                // handling to the SearchView.
                if (s.length() < 3) {
                    Toast.makeText(getActivity(), "Your search query must not be less than 3 characters", Toast.LENGTH_LONG).show();
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String filter) {
                // Runs on every text change over the first count slots, with a case-insensitive
                // substring match on title, group, DRM, status or followers. An empty filter keeps
                // every slot, since every string contains "". Typing "crack" keeps both "Cracked"
                // and "Not Cracked" entries, because both statuses contain it.
                ArrayList<CrackEntry> cracks = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    if (titles[i].toLowerCase().contains(filter.toLowerCase())
                            || groups[i].toLowerCase().contains(filter.toLowerCase())
                            || drms[i].toLowerCase().contains(filter.toLowerCase())
                            || statuses[i].toLowerCase().contains(filter.toLowerCase())
                            || followers[i].toLowerCase().contains(filter.toLowerCase())) {
                        CrackEntry crack = new CrackEntry(titles[i], images[i], statuses[i], groups[i], followers[i], drms[i]);
                        cracks.add(crack);
                    }
                }
                // As in showCracks, a new adapter replaces the current one; returning true marks
                // the change as handled.
                CrackAdapter adapter = new CrackAdapter(getActivity(), cracks, null);
                recyclerView.setAdapter(adapter);
                return true;
            }
        });

        item.setActionView(sv);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_layout, container, false);


        // The fragment gets its own queue for the feed requests, separate from the VolleySingleton
        // queue that loads images.
        requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.getCache().clear();
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setRefreshing(true);

        setHasOptionsMenu(true);

        serverDownLayout = (RelativeLayout) v.findViewById(R.id.serverdown);
        serverText = (TextView) v.findViewById(R.id.servertext);

        serverDownLayout.setVisibility(View.GONE);

        recyclerView = (RecyclerView) v.findViewById(R.id.clist);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));


        // This first adapter shows the still-empty cracks field until a load finishes.
        CrackAdapter adapter = new CrackAdapter(getActivity(), cracks, null);
        recyclerView.setAdapter(adapter);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);
        // Posting runs the first load from the view's message queue after onCreateView has
        // returned the view.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                requestQueue.getCache().clear();
                loadCracks();
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView makes a new queue each time the view comes back
        requestQueue.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause that happens before onCreateView has set the layout; the
        // indicator and its animation are cleared on every pause.
        if (swipeRefresh != null) {

            swipeRefresh.setRefreshing(false);
            swipeRefresh.destroyDrawingCache();
            swipeRefresh.clearAnimation();
        }
    }
}
