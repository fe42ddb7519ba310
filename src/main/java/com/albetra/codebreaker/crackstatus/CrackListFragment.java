/*
 * Lists game crack statuses from a two-step JSON feed and lets the user filter them. checkServer
 * fetches the base feed and takes the first entry's link as the games address, then shows either a
 * server-down panel or the list. loadCracks fetches that address and copies each entry into six
 * parallel arrays. populateList turns the filled slots into CrackEntry rows behind a new
 * CrackAdapter. gameCount is the shared boundary both populateList and the search filter read.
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

public class CrackListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener {

    /**
     * Holds whichever response was parsed last, base feed or games list; populateList only checks
     * that it is non-null.
     */
    JSONArray latestJson;
    String baseUrl="https://feed.example";
    /**
     * Empty until the first base-feed response arrives; loadCracks requests whatever it holds at
     * the moment it is called.
     */
    String gamesUrl="";
    int loopIndex;
    /**
     * The six arrays are parallel: slot i in each describes the same game, only slots below
     * gameCount are meaningful, and feed entries beyond the 1000th are dropped.
     */
    String[] images=new String[1000];
    String[] titles=new String[1000];
    String[] statuses=new String[1000];
    String[] groups=new String[1000];
    String[] assigned=new String[1000];
    String[] dates=new String[1000];
    /**
     * Doubles as the loop variable in loadCracks, so it ends equal to the stored count, e.g. 250
     * for a 250-item feed and 1000 for a 1200-item one.
     */
    int gameCount;
    RecyclerView recyclerView;
    ArrayList<CrackEntry> cracks=new ArrayList<>();
    RequestQueue requestQueue;
    String lastKnownLink="sd";
    TextView serverDownText;
    SwipeRefreshLayout swipeRefresh;
    RelativeLayout serverDownLayout;
    int offset=0;
    @Override
    public void onRefresh() {
        requestQueue.getCache().clear();
        swipeRefresh.setRefreshing(true);
        loadCracks();
    }
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }
    /**
     * Returns at once; Volley calls the listener later on the main thread, and that is where
     * gamesUrl and the two panels' visibility change.
     */
    public void checkServer(){
        swipeRefresh.setRefreshing(true);
        requestQueue.getCache().clear();
        StringRequest r = new StringRequest(Request.Method.GET, baseUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response){
                        try {
                            latestJson = new JSONArray(response);
                            // Only the first array element is read; an empty array or a missing
                            // key throws JSONException and lands in the catch below.
                            JSONObject latestJSONObject = latestJson.getJSONObject(0);
                            // Taken before gamesUrl is overwritten, so it is true only for the
                            // first successful response.
                            boolean firstAddress = gamesUrl.equals("");
                            gamesUrl=latestJSONObject.get("link").toString();
                            String title = latestJSONObject.get("title").toString();
                            // A link equal to lastKnownLink marks the server as down
                            if(gamesUrl.equals(lastKnownLink)){
                                recyclerView.setVisibility(View.GONE);
                                serverDownLayout.setVisibility(View.VISIBLE);
                                serverDownText.setText(title);
                           }else{
                               recyclerView.setVisibility(View.VISIBLE);
                               serverDownLayout.setVisibility(View.GONE);
                               // the loads started before the address was known went nowhere
                               if(firstAddress) loadCracks();
                             }
                        } catch (JSONException e) {
                            // Malformed JSON only stops the spinner; the list and server-down
                            // panel keep their previous visibility.
                            swipeRefresh.setRefreshing(false);
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener() {
            @Override

            public void onErrorResponse(VolleyError error) {
                swipeRefresh.setRefreshing(false);
                Log.e("Error:1",",Something Went Wrong GITHUB api"+error);
            }
        });
        requestQueue.add(r);
    }
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
    /**
     * Calls checkServer, then requests gamesUrl as it stands now. A call made while gamesUrl is
     * still empty relies on checkServer's first response to call loadCracks again. That nested
     * call finds gamesUrl set, so its own checkServer does not recurse further.
     */
    public void loadCracks(){
        swipeRefresh.setRefreshing(true);
        checkServer();
        StringRequest r = new StringRequest(Request.Method.GET, gamesUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response){
                        try {
                            latestJson=new JSONArray(response);
                            int noOfItems = latestJson.length() ;
                            Log.e("Loaded Games",",From Latest Cracks:"+noOfItems);
                            for (gameCount=0;gameCount<noOfItems && gameCount<titles.length;gameCount++) {
                                JSONObject latestJSONObject = latestJson.getJSONObject(gameCount);
                                // Each field is read with get, so an entry missing any of the four
                                // keys throws, ends the loop and skips populateList for that
                                // response.
                                String date=latestJSONObject.get("date").toString();
                                String title = latestJSONObject.get("title").toString();
                                String image =latestJSONObject.get("image").toString();
                                String group=latestJSONObject.get("sceneGroup").toString();
                                titles[gameCount]=title;
                                images[gameCount]=image;
                                // An undefined date means the game is not cracked yet
                                if(date.equals("undefined")){
                                    statuses[gameCount] = "Not Cracked";
                                }else{
                                    statuses[gameCount]="Cracked";
                                }
                                groups[gameCount]=group;
                                assigned[gameCount]="notassigned";
                                dates[gameCount]=date;
                            }
                            populateList();
                        } catch (JSONException e) {
                            swipeRefresh.setRefreshing(false);
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley","No Internet Connection");
                swipeRefresh.setRefreshing(false);
            }
        });
        requestQueue.add(r);
    }

    /**
     * Rebuilds a fresh list from the first gameCount slots and swaps in a new adapter instead of
     * updating the old one, then ends the spinner. With latestJson still null the adapter gets an
     * empty list.
     */
    public void populateList(){
        ArrayList<CrackEntry> crackList = new ArrayList<>();
        if (latestJson!=null){
            for (loopIndex = 0; loopIndex< gameCount; loopIndex++) {
                crackList.add(new CrackEntry(titles[loopIndex],images[loopIndex],statuses[loopIndex],groups[loopIndex],assigned[loopIndex],dates[loopIndex]));
            }
        }
        CrackAdapter listAdapter = new CrackAdapter(getActivity(),crackList,null);
        recyclerView.setAdapter(listAdapter);
        swipeRefresh.setRefreshing(false);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        SearchView searchView =
                (SearchView) searchItem.getActionView();
        searchView.setQueryHint("Game|Group|Date");
        // Replaced a few lines below by the inline listener, so the fragment's own query methods
        // do not receive this view's text.
        searchView.setOnQueryTextListener(this);
        loadCracks();
        super.onCreateOptionsMenu(menu, inflater);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Queries under three characters only raise a toast; returning false in both cases
                // leaves the SearchView's default submit handling in place.
                if(s.length()<3) {
                    Toast.makeText(getActivity(), "Your search query must not be less than 3 characters", Toast.LENGTH_LONG).show();
                }
                return false;
            }
            @Override
            public boolean onQueryTextChange(String s) {
                // Filters on every keystroke: a game matches when the query, compared
                // case-insensitively, occurs in its title, group or date, e.g. "ab" matches a
                // group spelled "AbC". An empty query matches every stored game and restores the
                // full list.
                ArrayList<CrackEntry> matches = new ArrayList<>();
                for (int p = 0; p< gameCount; p++) {
                    if (titles[p].toLowerCase().contains(s.toLowerCase()) || groups[p].toLowerCase().contains(s.toLowerCase())|| dates[p].toLowerCase().contains(s.toLowerCase())) {
                        matches.add(new CrackEntry(titles[p], images[p], statuses[p],groups[p],assigned[p],dates[p]));
                    }
                }
                CrackAdapter adapter = new CrackAdapter(getActivity(),matches,null);
                recyclerView.setAdapter(adapter);
                return true;
            }
        });
        searchItem.setActionView(searchView);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.fragment_layout, container, false);
        // Must exist before checkServer and loadCracks below, since both enqueue on it.
        requestQueue = Volley.newRequestQueue(getActivity());
        setHasOptionsMenu(true);
        swipeRefresh = (SwipeRefreshLayout) myFragmentView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setRefreshing(true);
        // Runs before serverDownLayout, serverDownText and recyclerView are looked up; this works
        // only because the response is delivered later, after onCreateView has assigned them.
        checkServer();
        serverDownLayout = (RelativeLayout) myFragmentView.findViewById(R.id.serverdown);
        serverDownText = (TextView) myFragmentView.findViewById(R.id.servertext);
        serverDownLayout.setVisibility(View.GONE);
        recyclerView=(RecyclerView)myFragmentView.findViewById(R.id.clist);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        loadCracks();
        CrackAdapter adapter = new CrackAdapter(getActivity(),cracks,null);
        recyclerView.setAdapter(adapter);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        // Posted so it runs after the view is laid out, setting the spinner again and starting
        // another load.
        swipeRefresh.post (new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                loadCracks();
            }
        });
        return myFragmentView;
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
        // swipeRefresh is null if no view was ever created; otherwise the spinner and its
        // animation are stopped so they do not persist while paused.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.destroyDrawingCache();
            swipeRefresh.clearAnimation();

        }
    }
}
