// Stands in for the notification SDK's application class (com.pelvedex.core.PelveDexTechApp); null unless it is the app's Application.
package com.pelvedex.core;

import android.app.Application;

public class PelveDexTechApp extends Application {
    private static PelveDexTechApp instance;

    public PelveDexTechApp() {
        instance = this;
    }

    public static PelveDexTechApp getInstance() {
        return instance;
    }
}
