/*
 * Sends broadcasts into the app and checks how its receivers react. A boot broadcast should reset
 * the car-mode keys, START_SERVICE and STOP_SERVICE should start and stop DeathCheckService, and
 * any other action should start or stop nothing.
 */
package com.sec.android.automotive.drivelinkremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private static final String PACKAGE = "com.sec.android.automotive.drivelinkremote";

    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Broadcast delivery is queued on the main looper, so the queue is idled before anything
        // is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int secure(String key) {
        return Settings.Secure.getInt(app.getContentResolver(), key, -1);
    }

    @Test
    public void bootClearsCarModeSettings() {
        for (String key : new String[] {DLSettings.CARMODE_BLOCKING_SYSTEM_KEY,
                DLSettings.CARMODE_ON, DLSettings.SETTING_DRIVLINK, DLSettings.CARMODE_MULTI_SETTING}) {
            DLSettings.putInt(app, key, 1);
        }

        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(0, secure(DLSettings.CARMODE_BLOCKING_SYSTEM_KEY));
        assertEquals(0, secure(DLSettings.CARMODE_ON));
        assertEquals(0, secure(DLSettings.SETTING_DRIVLINK));
        assertEquals(0, secure(DLSettings.CARMODE_MULTI_SETTING));
    }

    @Test
    public void bootCreatesMissingBlockingKeyAndLeavesMissingMultiSetting() {
        // Nothing is seeded, so this shows that boot writes the blocking key as 0 but does not
        // create the multi setting.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(0, secure(DLSettings.CARMODE_BLOCKING_SYSTEM_KEY));
        // getString returns null here because the key was never written.
        assertNull(Settings.Secure.getString(app.getContentResolver(), DLSettings.CARMODE_MULTI_SETTING));
    }

    @Test
    public void startAndStopBroadcastsStartAndStopTheService() {
        broadcast(new Intent(PACKAGE + ".START_SERVICE"));
        assertEquals(DeathCheckService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        broadcast(new Intent(PACKAGE + ".STOP_SERVICE"));
        assertEquals(DeathCheckService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void otherActionStartsNothing() {
        // setClass sends the unhandled action straight to MyReceiver, so it receives an action it
        // is not meant to act on.
        broadcast(new Intent("com.example.OTHER").setClass(app, MyReceiver.class));

        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStoppedService());
    }
}
