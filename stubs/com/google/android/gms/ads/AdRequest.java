// Stands in for Google Mobile Ads' AdRequest: a request carries nothing the offline stand-in reads.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
