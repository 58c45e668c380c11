// Stands in for Google Mobile Ads' AdFormat (the format the project names).
package com.google.android.gms.ads;

public enum AdFormat {
    APP_OPEN_AD
}
