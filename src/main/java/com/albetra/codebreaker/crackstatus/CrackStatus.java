/*
 * Hosts the main screen, a three-page ViewPager driven by a NavigationTabStrip and holding two
 * crack lists and the web search page. onCreate checks connectivity before building the pager, and
 * the floating button repeats that check and rebuilds the pager. An interstitial ad is requested
 * 20000 ms after creation and shown as soon as it loads. onDestroy cancels that pending request
 * and stops the Volley queue, and the options item opens the about screen.
 */
package com.albetra.codebreaker.crackstatus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class CrackStatus extends AppCompatActivity{
    /**
     * Backs the adapter field; the cast to ArrayList holds because it is created as one.
     */
    List<CrackEntry> crackList=new ArrayList<>();
    RequestQueue requestQueue;
    public CrackAdapter adapter;
    TextView jsonDataView;
    private ViewPager viewPager;
    private NavigationTabStrip navigationTabStrip;
    InterstitialAd interstitialAd;
    /**
     * Created with the activity on the main thread, so its runnables run there too.
     */
    Handler adHandler=new Handler();
    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestQueue= Volley.newRequestQueue(this);
        jsonDataView=(TextView) findViewById(R.id.jsonData);
        setContentView(R.layout.activity_crack_status);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Load the interstitial ad after a delay
        adHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The ad object is created only inside this runnable, so interstitialAd stays null
                // for the first 20000 ms and loadInterstitialAd cannot be called before then.
                interstitialAd = new InterstitialAd(CrackStatus.this);
                interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                AdRequest adRequest=new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
                loadInterstitialAd();
            }
        },20000);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        adapter = new CrackAdapter(this,(ArrayList<CrackEntry>) crackList,null);
        // bindViews must come before setupPager, which dereferences viewPager and
        // navigationTabStrip; checkConnection then repeats both when a network is up.
        bindViews();
        setupPager();
        checkConnection();
        // Each tap installs a new pager adapter: once through checkConnection when online and
        // again through setupPager.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar mySnackbar = Snackbar.make(view,
                        Html.fromHtml("<font color=\"#182128\">Refreshing All Layouts....</font>"), Snackbar.LENGTH_SHORT)
                        .setAction("Action", null);
                mySnackbar.getView().setBackgroundColor(ContextCompat.getColor(CrackStatus.this, R.color.colorAccent));
                mySnackbar.show();
                checkConnection();
                setupPager();
            }
        });
        navigationTabStrip= (NavigationTabStrip) findViewById(R.id.nts_center);
        viewPager=(ViewPager) findViewById(R.id.vp);
    }
    /**
     * False both when there is no active network and when one exists but is not connected.
     */
    private boolean isNetworkAvailable ()    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Offline, shows a non-cancelable dialog whose Retry button calls this method again, so it
     * repeats until a network is connected or the user picks Exit, which finishes the activity.
     */
    private void checkConnection(){
        if (isNetworkAvailable()){
            bindViews();
            setupPager();
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            String title = "<font color='#f44336'><b>Cannot Connect to System!!</b></font>";
            builder.setTitle(Html.fromHtml(title));
            String msg = "<font color='#FFE91E'>Check your internet connection and try again.</font>";
            builder.setMessage(Html.fromHtml(msg));
            String positiveText = "<font color='#7F02AE'><b>Retry</b></font>";
            builder.setPositiveButton(Html.fromHtml(positiveText),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkConnection();
                        }
                    });
            String negativeText = "<font color='#7F02AE'><b>Exit</b></font>";
            builder.setNegativeButton(Html.fromHtml(negativeText),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            // The window is taken from the created dialog before show, so the dark background
            // applies on first display.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
            alertDialog.show();
        }
    }

    /**
     * Attaches the listener that shows the interstitial once it has loaded; interstitialAd must
     * already be non-null.
     */
    public void loadInterstitialAd(){
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    interstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
                    AdRequest adRequest=new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                    loadInterstitialAd();
                }
            }
        });
    }

    /**
     * Fetches the pager and tab strip; both lookups must succeed before setupPager runs.
     */
    public void bindViews(){
        viewPager=(ViewPager) findViewById(R.id.vp);
        navigationTabStrip= (NavigationTabStrip) findViewById(R.id.nts_center);
    }
    public void setupPager(){
        // getItem builds a fresh fragment per position: 0 is CrackListFragment, 1 is
        // CrackListFragment2 and 2 is WebSearchFragment. Any other index yields null, and a
        // getCount of 3 keeps the pager from asking for one.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Fragment getItem(int i) {
                switch (i){
                    case 0:
                        return new CrackListFragment();
                    case 1:
                        return new CrackListFragment2();
                    case 2:
                        return new WebSearchFragment();
                }
                return null;
            }
        });

        // Starts on the middle page, index 1.
        navigationTabStrip.setViewPager(viewPager,1);
        navigationTabStrip.setAnimationDuration(300);


        // Selecting a tab moves the pager to the same index; the scroll callbacks do nothing.
        navigationTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // neither the pending ad nor the queue's threads may outlive the screen
        adHandler.removeCallbacksAndMessages(null);
        requestQueue.stop();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything here; the fragments add their own menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      int id=item.getItemId();
        // The item with id action_refresh opens the about screen rather than refreshing.
        if(id== R.id.action_refresh){
            Intent i=new Intent(this,About.class);
            startActivity(i);
            return  true;
        }
        return super.onOptionsItemSelected(item);
    }

}
