/*
 * Checks the small helpers: RemoteFeatures enables only the launcher foreground check, DLSettings
 * getters fall back to -1 or to a given default for absent keys, and putInt and putString store
 * their values in the secure table.
 */
package com.sec.android.automotive.drivelinkremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void onlyTheLauncherFeatureIsEnabled() {
        assertTrue(RemoteFeatures.isFeatureEnabled(RemoteFeatures.FEATURE_LAUNCHER_FOREGROUND_CHECK));
        assertFalse(RemoteFeatures.isFeatureEnabled("FEATURE_UNKNOWN"));
        // A null name is rejected with false rather than an exception.
        assertFalse(RemoteFeatures.isFeatureEnabled(null));
    }

    @Test
    public void missingKeyReadsMinusOneOrTheDefault() {
        Application app = RuntimeEnvironment.getApplication();
        // All three tables report an absent key as -1, and the overload that takes a default
        // returns that default instead.
        assertEquals(-1, DLSettings.getInt(app, "missing_key"));
        assertEquals(-1, DLSettings.getIntSecure(app, "missing_key"));
        assertEquals(-1, DLSettings.getIntSystem(app, "missing_key"));
        assertEquals(7, DLSettings.getInt(app, "missing_key", 7));
    }

    @Test
    public void putIntAndPutStringWriteTheSecureTable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DLSettings.putInt(app, DLSettings.CARMODE_ON, 1);
        DLSettings.putString(app, "drive_link_name", "car");

        // The getInt overload without a default throws SettingNotFoundException when the key is
        // absent, which is why this test declares throws Exception.
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), DLSettings.CARMODE_ON));
        assertEquals("car", Settings.Secure.getString(app.getContentResolver(), "drive_link_name"));
    }
}
