// Stands in for Google Mobile Ads' InitializationStatus: handed to the initialisation listener, nothing to report offline.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
