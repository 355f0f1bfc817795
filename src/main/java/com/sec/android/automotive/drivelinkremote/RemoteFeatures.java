/*
 * Static table of feature flags, filled once when the class loads, in which the launcher
 * foreground check is enabled.
 */
package com.sec.android.automotive.drivelinkremote;

import java.util.HashMap;

public class RemoteFeatures {

    public static String FEATURE_LAUNCHER_FOREGROUND_CHECK = "FEATURE_LAUNCHER_FOREGROUND_CHECK";

    private static HashMap<String, Boolean> CARMODE_FEATURES = new HashMap<String, Boolean>();
    
    static {
        CARMODE_FEATURES.put(FEATURE_LAUNCHER_FOREGROUND_CHECK, true);
    }

    public static boolean isFeatureEnabled(String feature) {
        Boolean isEnabled = false;

        if (feature != null && CARMODE_FEATURES != null
                && !CARMODE_FEATURES.isEmpty()) {
            isEnabled = CARMODE_FEATURES.get(feature);
        }

        // An unknown name makes get return null, and a null name skips the lookup, so both yield
        // false.
        return isEnabled != null && isEnabled;
    }
}
