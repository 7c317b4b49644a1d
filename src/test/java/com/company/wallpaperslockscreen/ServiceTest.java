/*
 * Checks the foreground service that reacts to screen-off and call state by opening or closing the
 * lock. The @Before step launches the app and takes the service start it requested. It runs that
 * service with create and startCommand, then clears recorded activity starts so each test sees
 * only the ones it causes. screenOff broadcasts ACTION_SCREEN_OFF and returns the next started
 * activity or null. call sets the shadow TelephonyManager's call state and idles so listeners run.
 * ScreenReceiver.IsLockActived, ScreenTrackerService.CallState and ReOpenLock are static and are
 * set and read directly.
 */
package com.company.wallpaperslockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.company.wallpaperslockscreen.helpers.SettingsHelper;
import com.company.wallpaperslockscreen.navigation.lockscreen.ActivityLock;
import com.company.wallpaperslockscreen.receiver.ScreenReceiver;
import com.company.wallpaperslockscreen.service.ScreenTrackerService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class ServiceTest extends AppTest {
    /**
     * Built from the service intent that launch requested; the restart test destroys it.
     */
    private ServiceController<ScreenTrackerService> service;
    private TelephonyManager phone;

    /** Runs the lock service that the app's start asks for, as the system would. */
    @Before
    public void startLockService() {
        launch();
        // startCommand(0, 1) passes no flags and start id 1.
        service = Robolectric.buildService(ScreenTrackerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Clears whatever activities the launch started, so screenOff returns only the start the
        // broadcast causes.
        shadowOf(app).clearNextStartedActivities();
    }

    private Intent screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // Null when nothing was started, which the tests use to show the lock did not open.
        return shadowOf(app).getNextStartedActivity();
    }

    private void call(int state) {
        shadowOf(phone).setCallState(state);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theServiceRunsInTheForegroundAndIsStartedAgainWhenItStops() {
        // The notification id 2 and a non-null notification show that the service has entered the
        // foreground.
        assertEquals(2, shadowOf(service.get()).getLastForegroundNotificationId());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        call(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(TelephonyManager.CALL_STATE_RINGING, ScreenTrackerService.CallState);

        // Destroying the service must unregister the screen-off receiver and ask for a new start
        // of the same service.
        service.destroy();
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        assertEquals(ScreenTrackerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void screenOffOpensTheLockUnlessItShowsACallIsOnOrLockingIsOff() {
        Intent open = screenOff();
        assertEquals(ActivityLock.class.getName(), open.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is required because the start does not come from an activity.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Each of the three conditions stops the start on its own; each is undone before the next,
        // so only one holds at a time.
        ScreenReceiver.IsLockActived = true;
        assertNull(screenOff());
        ScreenReceiver.IsLockActived = false;
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertNull(screenOff());
        call(TelephonyManager.CALL_STATE_IDLE);
        SettingsHelper.SetEnableLock(false);
        assertNull(screenOff());
    }

    @Test
    public void aCallClosesTheShowingLockSilentlyAndItReturnsWhenTheCallEnds() {
        // The lock is built from the intent that screen-off produced, as the system would start
        // it.
        ActivityLock lock = Robolectric.buildActivity(ActivityLock.class, screenOff()).setup().get();
        assertTrue(ScreenReceiver.IsLockActived);
        call(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(lock.isFinishing());
        assertFalse(ScreenReceiver.IsLockActived);
        // Closed by a call, the lock finishes without the unlock sound and sets ReOpenLock.
        assertFalse(played(R.raw.unlock));
        assertTrue(ScreenTrackerService.ReOpenLock);

        // When the call goes idle, the lock is started again and ReOpenLock is cleared.
        call(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(ActivityLock.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ScreenTrackerService.ReOpenLock);
    }

    @Test
    public void theLocksOwnCallPollClosesItToo() {
        ActivityLock lock = Robolectric.buildActivity(ActivityLock.class, screenOff()).setup().get();
        // A first second with no call keeps the lock open; CallState is then set directly, with no
        // TelephonyManager change, so only the lock's own timed check can close it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(lock.isFinishing());
        ScreenTrackerService.CallState = TelephonyManager.CALL_STATE_OFFHOOK;
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(lock.isFinishing());
        assertTrue(ScreenTrackerService.ReOpenLock);
    }

    @Test
    public void afterBootTheLockShowsWhenLockingIsOn() {
        // The boot broadcast opens the lock only while locking is enabled, as the second broadcast
        // shows.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(ActivityLock.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        SettingsHelper.SetEnableLock(false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
