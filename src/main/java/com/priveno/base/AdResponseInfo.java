/*
 * Holds one ad impression's attribution and revenue details as a flat record of public strings
 * plus one double value. One constructor fills it from a mediation SDK ad object and another from
 * an adapter response. A third copies fourteen values supplied by the caller. toString packs every
 * field into an Android Bundle to get a readable dump. On the adapter path the network name comes
 * from getAdNetwork, and both SDK paths set the currency to USD and take the country from the
 * default locale.
 */
package com.priveno.base;

import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.google.android.gms.ads.AdapterResponseInfo;

import java.util.Locale;

public class AdResponseInfo {
    private static final String LOG_TAG = "SBG.AdResponseInfo";

    /**
     * Every field starts as an empty string or zero, so a field a constructor never sets stays
     * empty rather than null; the adapter path, for example, leaves adUnitID, adPlacement and
     * adFormat empty.
     */
    public String adUnitID = "";
    public String adPlatform = "";
    public String adNetwork = "";
    public String adSource = "";
    public String adCampaign = "";
    public String adSourceId = "";
    public String adCampaignId = "";
    public String adPlacement = "";
    public String adFormat = "";
    public double adValue = 0;
    public String currency = "";
    public String revenuePrecision = "";
    public String adPosition = "";
    public String country = "";

    public AdResponseInfo(MaxAd ad, String adPosition) {
        adUnitID = ad.getAdUnitId();
        adPlatform = "AppLovin";
        adNetwork = ad.getNetworkName();
        adSource = ad.getDspName();
        adSourceId = ad.getDspId();
        // The creative review id becomes the campaign id, and the plain creative id becomes the
        // campaign name.
        adCampaignId = ad.getAdReviewCreativeId();
        adCampaign = ad.getCreativeId();
        // A set placement is joined to the network placement with a dash, so "menu" and "123" give
        // "menu - 123"; when there is no placement, only the network placement is kept.
        adPlacement = (ad.getPlacement() != null ? ad.getPlacement() + " - " : "") + ad.getNetworkPlacement();
        // Lower-cased in the root locale, so a Turkish device gives the same label.
        adFormat = ad.getFormat().getLabel().toLowerCase(Locale.ROOT);
        adValue = ad.getRevenue();
        currency = "USD";
        revenuePrecision = ad.getRevenuePrecision();
        this.adPosition = adPosition;
        // Country comes from the device's default locale, not from the ad, so it is an empty
        // string when that locale names no country.
        country = Locale.getDefault().getCountry();
    }

    /**
     * This response carries no revenue, so adValue is zeroed and revenuePrecision is left empty.
     */
    public AdResponseInfo(AdapterResponseInfo ad, String adPosition) {
        adPlatform = "Admob";
        adNetwork = getAdNetwork(ad.getAdapterClassName());
        adSource = ad.getAdSourceInstanceName();
        adSourceId = ad.getAdSourceInstanceId();
        adCampaign = ad.getAdSourceName();
        adCampaignId = ad.getAdSourceId();
        adValue = 0;
        currency = "USD";
        revenuePrecision = "";
        this.adPosition = adPosition;
        country = Locale.getDefault().getCountry();
    }

    /**
     * Copies every value exactly as given, without checks, so a null argument stays null.
     */
    public AdResponseInfo(String adUnitID, String adPlatform, String adNetwork, String adSource, String adCampaign, String adSourceId, String adCampaignId, String adPlacement, String adFormat, double adValue, String currency, String revenuePrecision, String adPosition, String country) {
        this.adUnitID = adUnitID;
        this.adPlatform = adPlatform;
        this.adNetwork = adNetwork;
        this.adSource = adSource;
        this.adSourceId = adSourceId;
        this.adCampaign = adCampaign;
        this.adCampaignId = adCampaignId;
        this.adPlacement = adPlacement;
        this.adFormat = adFormat;
        this.adValue = adValue;
        this.currency = currency;
        this.revenuePrecision = revenuePrecision;
        this.adPosition = adPosition;
        this.country = country;
    }


    /**
     * Turns an adapter class name into a network label by testing lower-cased substrings from top
     * to bottom, and the first match wins. A name containing both "unity" and "admob" gives
     * "Unity". With no match it returns the dot-separated segment before the last one, so
     * "com.example.foo.FooAdapter" gives "foo".
     */
    public String getAdNetwork(String adapterClassName) {
        if (adapterClassName.toLowerCase().contains("applovin")) {
             return "AppLovin";
        } else if (adapterClassName.toLowerCase().contains("iron")) {
            return "IronSource";
        } else if (adapterClassName.toLowerCase().contains("unity")) {
            return "Unity";
        } else if (adapterClassName.toLowerCase().contains("flyer")) {
            return "Flyer";
        } else if (adapterClassName.toLowerCase().contains("meta") || adapterClassName.toLowerCase().contains("facebook")) {
            return "Facebook";
        } else if (adapterClassName.toLowerCase().contains("mintegral")) {
            return "Mintegral";
        } else if (adapterClassName.toLowerCase().contains("adcolony")) {
            return "Adcolony";
        } else if (adapterClassName.toLowerCase().contains("pangle")) {
            return "Pangle";
        } else if (adapterClassName.toLowerCase().contains("vungle")) {
            return "Vungle";
        } else if (adapterClassName.toLowerCase().contains("inmobi")) {
            return "Inmobi";
        } else if (adapterClassName.toLowerCase().contains("amazon")) {
            return "Amazon";
        } else if (adapterClassName.toLowerCase().contains("admob")) {
            return "AdMob";
        } else if (adapterClassName.toLowerCase().contains("ad-manager") || adapterClassName.toLowerCase().contains("admanager")) {
            return "GAM";
        } else {
            // Fall back to the package segment just before the class name
            String[] parts = adapterClassName.split("\\.");
            // split never returns null, so the length test is what matters; a name with no dots
            // has one segment and falls through to "Unknown".
            if (parts != null && parts.length > 1) {
                return parts[parts.length - 2];
            }
        }
        return "Unknown";
    }

    @Override
    public String toString() {
        // The Bundle is used only for its printable form and is thrown away after toString
        // returns.
        Bundle bundle = new Bundle();
        bundle.putString("user_id", adUnitID);
        bundle.putString("ad_platform", adPlatform);
        bundle.putString("ad_network", adNetwork);
        bundle.putString("ad_source", adSource);
        bundle.putString("ad_source_id", adSourceId);
        bundle.putString("ad_campaign", adCampaign);
        bundle.putString("ad_campaign_id", adCampaignId);
        bundle.putString("ad_placement", adPlacement);
        bundle.putString("ad_format", adFormat);
        bundle.putDouble("ad_value", adValue);
        bundle.putString("currency", currency);
        bundle.putString("revenue_precision", revenuePrecision);
        bundle.putString("ad_position", adPosition);
        bundle.putString("country", country);

        return bundle.toString();
    }
}
