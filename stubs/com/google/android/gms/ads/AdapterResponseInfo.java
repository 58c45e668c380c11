// Stands in for Google Mobile Ads' AdapterResponseInfo: here the ad source is always the stand-in class that served the ad.
package com.google.android.gms.ads;

public class AdapterResponseInfo {
    private static final String SOURCE = "stand-in";
    private final String adapterClassName;

    AdapterResponseInfo(String adapterClassName) {
        this.adapterClassName = adapterClassName;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }

    public String getAdSourceName() {
        return SOURCE;
    }

    public String getAdSourceId() {
        return "";
    }

    public String getAdSourceInstanceName() {
        return SOURCE;
    }

    public String getAdSourceInstanceId() {
        return "";
    }

    @Override
    public String toString() {
        return "AdapterResponseInfo{" + adapterClassName + "}";
    }
}
