// Stands in for SafeDK's creative tracker (com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager): no ad creatives here, streams pass through.
package com.safedk.android.analytics.brandsafety.creatives;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CreativeInfoManager {
    public static FileOutputStream a(String sdkPackage, String path, FileOutputStream stream) {
        return stream;
    }

    public static void a(String sdkPackage, FileInputStream stream, String path) {
    }

    public static void a(String sdkPackage, FileInputStream stream, FileDescriptor fd) {
    }
}
