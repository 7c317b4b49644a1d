/*
 * Opens the lock activity when the screen turns off. It skips the launch if a lock is already
 * marked active, or if the call state shared by ScreenTrackerService shows a ringing or off-hook
 * call. The static StartLockActivity is also called on boot and by the service after a call ends,
 * and it does nothing while the lock setting is disabled.
 */
package com.company.wallpaperslockscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.company.wallpaperslockscreen.helpers.SettingsHelper;
import com.company.wallpaperslockscreen.navigation.lockscreen.ActivityLock;
import com.company.wallpaperslockscreen.service.ScreenTrackerService;

public class ScreenReceiver extends BroadcastReceiver {
    public static final String TAG = "ScreenReceiver";

    /**
     * Shared receiver returned by newInstance: it is created on the first call and reused
     * afterwards.
     */
    public static volatile ScreenReceiver instance = null;

    /**
     * True while a lock screen counts as showing; it stops a second launch on the next screen-off.
     */
    public static volatile boolean IsLockActived = false;

    public static ScreenReceiver newInstance() {
        if (instance == null)
            instance = new ScreenReceiver();
        return instance;
    }

    public static void StartLockActivity(Context context) {
        if (!SettingsHelper.GetEnableLock())
            return;
        Intent lockIntent = new Intent(context, ActivityLock.class);
        // A receiver or service context has no task of its own, so starting an activity from it
        // needs NEW_TASK.
        lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(lockIntent);
    }

    public void onReceive(Context context, Intent intent) {
        // The service also registers this receiver for SCREEN_ON, but only SCREEN_OFF leads to any
        // action.
        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
            if(IsLockActived)
                return;
            if (!IsLockActived && (ScreenTrackerService.CallState == TelephonyManager.CALL_STATE_OFFHOOK || ScreenTrackerService.CallState == TelephonyManager.CALL_STATE_RINGING))
                return;
            StartLockActivity(context);
        }
    }
}
