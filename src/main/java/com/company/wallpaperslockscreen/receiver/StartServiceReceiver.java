/*
 * Starts ScreenTrackerService on any broadcast it receives, unless Helper reports the service is
 * already running. On Android O and later it uses startForegroundService. The service must then
 * call startForeground promptly, which its onStartCommand does.
 */
package com.company.wallpaperslockscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.company.wallpaperslockscreen.helpers.Helper;
import com.company.wallpaperslockscreen.service.ScreenTrackerService;

public class StartServiceReceiver extends BroadcastReceiver {
    public static final String TAG = "StartServiceReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // This instance is built only to read its class for the intent and for the running check.
        ScreenTrackerService screenTrackerService = new ScreenTrackerService(context);
        Intent serviceIntent = new Intent(context, screenTrackerService.getClass());

        if (!Helper.IsServiceRunning(screenTrackerService.getClass())) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }

        }
    }
}
