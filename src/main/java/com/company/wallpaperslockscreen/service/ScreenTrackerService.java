/*
 * Runs a long-lived service that owns the screen-off receiver and a phone call-state listener.
 * onCreate registers the shared ScreenReceiver for screen on and off, then starts listening to
 * call state. Each call change updates the static CallState, which ScreenReceiver reads to skip
 * locking during a call. If a call starts while the lock is shown, a close broadcast is sent and
 * ReOpenLock is set; once the phone is idle again, the lock is reopened. onDestroy unregisters
 * both and broadcasts a StartService action so the service can be started again.
 */
package com.company.wallpaperslockscreen.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.company.wallpaperslockscreen.R;
import com.company.wallpaperslockscreen.navigation.ActivityMain;
import com.company.wallpaperslockscreen.receiver.ScreenReceiver;

public class ScreenTrackerService extends Service {
    BroadcastReceiver receiver;

    /**
     * Action broadcast by SendCallStateChangeBroadcast to close the lock screen when a call rings
     * or is answered while the lock is active.
     */
    public static final String CloseLockScreenIntent = "LockScreen.CloseLockScreen";

    /**
     * Set when the lock was closed for a call, so that it is reopened once the call state returns
     * to idle.
     */
    public static  volatile boolean ReOpenLock = false;

    /**
     * Last state reported by CallListener; until the first callback it holds 0, which equals
     * TelephonyManager.CALL_STATE_IDLE.
     */
    public static  volatile int CallState;

    Context context;

    TelephonyManager telephonyManager;
    CallListener callStateListener;

    public ScreenTrackerService() {
    }

    /**
     * Used by StartServiceReceiver only to get this class; the system creates the running service
     * through the no-argument constructor.
     */
    public ScreenTrackerService(Context mContext) {
        context = mContext;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "ScreenTrackerService";
            String channelName = "ForegroundService";
            String channelId = createNotificationChannel(NOTIFICATION_CHANNEL_ID, channelName);

            Intent notificationIntent = new Intent(this, ActivityMain.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            Notification notification = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.ic_phonelink_lock_24dp)
                    .setShowWhen(false)
                    .setStyle(new NotificationCompat.InboxStyle()
                            .setSummaryText("Screen Locker service started. "))
                    .build();

            // Id 2 identifies this ongoing notification. Without this call after
            // startForegroundService, the system stops the service on O and later. Before O no
            // notification is shown.
            startForeground(2, notification);
        }

        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(String channelId, String channelName) {
        // IMPORTANCE_MIN keeps the permanent notification as quiet as possible. Creating the same
        // channel id again on each start is allowed.
        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_MIN);
        chan.setShowBadge(false);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(chan);
        return channelId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        // LISTEN_NONE stops the call callbacks that onCreate registered.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        stopForeground(true);

        // Broadcasts this action so that a receiver for it can start the service again after it is
        // destroyed.
        Intent intent = new Intent("com.company.wallpaperslockscreen.StartService");
        sendBroadcast(intent);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        // The same ScreenReceiver object is reused across service restarts, because newInstance
        // keeps it in a static field.
        receiver = ScreenReceiver.newInstance();
        registerReceiver(receiver, filter);

        if (this.telephonyManager == null) {
            this.telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            this.callStateListener = new CallListener();
            // From here on, CallListener receives every call-state change and updates CallState.
            this.telephonyManager.listen(this.callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }


    /**
     * Runs after each call-state change. Example: the lock is showing and the phone rings, so the
     * close broadcast goes out and ReOpenLock becomes true. Later the lock is no longer active and
     * the state is IDLE, so the lock is started again and ReOpenLock resets to false. If the lock
     * is still marked active when IDLE arrives, nothing reopens and ReOpenLock stays true.
     */
    public final void SendCallStateChangeBroadcast(){
        if(ScreenReceiver.IsLockActived && (CallState == TelephonyManager.CALL_STATE_OFFHOOK || CallState == TelephonyManager.CALL_STATE_RINGING)){
            getApplicationContext().sendBroadcast(new Intent(CloseLockScreenIntent));
            ReOpenLock = true;
        }
        if(!ScreenReceiver.IsLockActived && ReOpenLock && CallState == TelephonyManager.CALL_STATE_IDLE){
            ScreenReceiver.StartLockActivity(getApplicationContext());
            ReOpenLock = false;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Inner class, so its callbacks can call SendCallStateChangeBroadcast on the owning service.
     */
    public class CallListener extends PhoneStateListener {
        private static final String TAG = "CallListener";

        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            // States other than the three handled ones are ignored and leave CallState unchanged.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.e("...........NO:  ", "CALL_STATE_IDLE ");
                    CallState = TelephonyManager.CALL_STATE_IDLE;
                    SendCallStateChangeBroadcast();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    CallState = TelephonyManager.CALL_STATE_OFFHOOK;
                    SendCallStateChangeBroadcast();
                    Log.e("...........NO:  ", "CALL_STATE_OFFHOOK");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    CallState = TelephonyManager.CALL_STATE_RINGING;
                    SendCallStateChangeBroadcast();
                    Log.e("...........NO:  ", "CALL_STATE_RINGING");
                    break;
                default:
                    break;
            }
        }
    }

}
