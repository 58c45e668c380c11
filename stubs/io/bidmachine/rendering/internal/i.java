// Stands in for the ad renderer's error logger (obfuscated io.bidmachine.rendering.internal.i).
package io.bidmachine.rendering.internal;

import android.util.Log;

public class i {
    public static void b(Throwable t) {
        Log.w("BidMachineRendering", t);
    }
}
