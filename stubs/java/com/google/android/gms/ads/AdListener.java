package com.google.android.gms.ads;

/** Stand-in for the mobile ads SDK's listener (ads are not rebuilt here): the stand-in never calls it. */
public class AdListener {
    public void onAdLoaded() {
    }
}
