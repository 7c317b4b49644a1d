/*
 * Forwards each broadcast it receives to its one TimeChangeListener, without looking at the
 * intent's action.
 */
package com.company.wallpaperslockscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.company.wallpaperslockscreen.interfaces.TimeChangeListener;

/**
 * Passes every broadcast it is registered for on to its listener.
 */
public class TimeChangeReceiver extends BroadcastReceiver {
    private TimeChangeListener timeChangeListener;

    public void SetTimeChangeListener(TimeChangeListener listener) {
        timeChangeListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The listener must be set before any broadcast arrives; with none set this call throws
        // NullPointerException.
        timeChangeListener.OnTimeChange();
    }
}
