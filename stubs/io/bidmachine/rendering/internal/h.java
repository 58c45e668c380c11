// Stands in for the ad renderer's default colours (obfuscated io.bidmachine.rendering.internal.h): b foreground, c background.
package io.bidmachine.rendering.internal;

import android.graphics.Color;

public class h {
    public static int b = Color.WHITE;
    public static int c = 0x80000000;
}
