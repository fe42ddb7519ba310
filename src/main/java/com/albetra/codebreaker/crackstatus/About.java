/*
 * Builds the about screen. It inflates the layout and makes the support and credits text views
 * follow tapped links through LinkMovementMethod. It then styles the action bar with an
 * HTML-coloured title, a solid background colour, a logo and an up arrow.
 */
package com.albetra.codebreaker.crackstatus;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class About extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        TextView supportText=(TextView) findViewById(R.id.support);
        TextView creditsText=(TextView) findViewById(R.id.credits2);  
        // Without a movement method, links inside these TextViews are drawn but do not respond to
        // taps.
        supportText.setMovementMethod(LinkMovementMethod.getInstance()) ;
        creditsText.setMovementMethod(LinkMovementMethod.getInstance());
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#505050\">CrackStatus{ABOUT-dev}</font>"));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFF1744")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
    }

}
