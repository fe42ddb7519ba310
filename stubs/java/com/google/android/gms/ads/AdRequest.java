package com.google.android.gms.ads;

/** Stand-in for the mobile ads SDK's ad request (ads are not rebuilt here): it carries nothing. */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
