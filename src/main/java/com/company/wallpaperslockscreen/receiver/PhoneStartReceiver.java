/*
 * Hands any broadcast it receives to ScreenReceiver.StartLockActivity, which opens the lock
 * activity only while locking is enabled in settings.
 */
package com.company.wallpaperslockscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PhoneStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ScreenReceiver.StartLockActivity(context);
    }

}
