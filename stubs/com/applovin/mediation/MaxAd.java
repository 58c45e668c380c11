// Stands in for AppLovin MAX's MaxAd: a served ad's details (no MAX ad is ever served here).
package com.applovin.mediation;

public interface MaxAd {
    MaxAdFormat getFormat();

    String getAdUnitId();

    String getNetworkName();

    String getNetworkPlacement();

    String getPlacement();

    String getCreativeId();

    String getAdReviewCreativeId();

    String getDspName();

    String getDspId();

    double getRevenue();

    String getRevenuePrecision();
}
