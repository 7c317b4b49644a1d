/*
 * Shows the lock screen as a full-screen overlay window added through WindowManager, not as the
 * activity's own content view, with a two-page ViewPager whose page 1 (the clock) is shown first
 * and whose page 0 is the password keypad or an empty page. With no password, swiping to page 0
 * unlocks; with a password, the swipe only switches between the sharp and the blurred wallpaper.
 * Every unlock path (page listener, password callback, close broadcast, call-state poll) goes
 * through unlock(boolean), which removes the overlay, clears the static window manager and
 * finishes. onCreate must inflate the layout and pager before bindView and mWindowAddView use
 * them.
 */
package com.company.wallpaperslockscreen.navigation.lockscreen;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.company.wallpaperslockscreen.Application;
import com.company.wallpaperslockscreen.R;
import com.company.wallpaperslockscreen.helpers.Helper;
import com.company.wallpaperslockscreen.helpers.SettingsHelper;
import com.company.wallpaperslockscreen.interfaces.PasswordComplateListener;
import com.company.wallpaperslockscreen.receiver.ScreenReceiver;
import com.company.wallpaperslockscreen.service.ScreenTrackerService;

public class ActivityLock extends FragmentActivity implements PasswordComplateListener {
    private static final String TAG = "ActivityLock";
    /**
     * Created on the thread that runs onCreate; it runs the CheckCallState polls, and unlock
     * removes them from it.
     */
    Handler handler = new Handler();
    /**
     * The three page views are inflated once in onCreate and handed both to the fragments and to
     * the pager adapter, so the pager shows the same views the fragments bind to.
     */
    View fEmpty;
    View fLock;
    View fPass;
    FragmentEmpty fragmentEmpty;
    FragmentLock fragmentLock;
    FragmentPassword fragmentPassword;
    /**
     * These fields are static, so they are shared across instances. A later onCreate sees
     * mWindowManager still set, stops before adding a second overlay and finishes.
     */
    private static RelativeLayout layout;
    private static WindowManager mWindowManager;
    private static ImageView imgBackground;
    private static ImageView imgBackgroundBlur;
    private static WindowManager.LayoutParams wmParams;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private CloseLockReceiver closeLockReceiver;
    private static ViewPager pager;
    /**
     * Serves the prebuilt views directly rather than fragments, so each page object is the View
     * itself.
     */
    public class MyPagerAdapter extends PagerAdapter {
        Activity context;

        public MyPagerAdapter(Activity context) {
            super();
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // Position 0 is chosen from the password setting each time the page is instantiated,
            // e.g. with a password set it gets fPass, otherwise fEmpty.
            View page = position == 0 ? (SettingsHelper.GetHasPassword() ? fPass : fEmpty) : fLock;
            collection.addView(page);
            return page;
        }

        @Override
        public int getItemPosition(Object object) {
            if (object == fEmpty)
                return 0;
            else if (object == fLock)
                return 1;
            else
                return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object o) {
            collection.removeView((View) o);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    class ViewPagerListener implements ViewPager.OnPageChangeListener {
        public ViewPagerListener() {

        }

        @Override
        public void onPageSelected(int pageno) {
            if (SettingsHelper.GetHasPassword()) {
                if (pageno == 1) {
                    imgBackgroundBlur.setVisibility(View.GONE);
                    imgBackground.setVisibility(View.VISIBLE);
                } else {
                    imgBackground.setVisibility(View.GONE);
                    imgBackgroundBlur.setVisibility(View.VISIBLE);
                }
            } else {

                // Without a password the empty page is just an unlock target: reaching it unlocks
                // at once, with the unlock sound if enabled.
                if (pageno == 0) {
                    unlock();
                }
            }
        }


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    class CloseLockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes without the unlock sound.
            unlock(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The portrait request is made only below API 26, before super.onCreate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        // Registration happens before the early-return check, so even an instance that finishes at
        // once registers, and onDestroy unregisters it in both cases.
        if (closeLockReceiver == null) {
            closeLockReceiver = new CloseLockReceiver();
            IntentFilter filter = new IntentFilter(ScreenTrackerService.CloseLockScreenIntent);
            ContextCompat.registerReceiver(this, closeLockReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        // A non-null window manager means an earlier instance's overlay is still showing, so this
        // instance builds and adds nothing and finishes.
        if (mWindowManager != null) {
            Log.e("..............", "oncreate return");
            finish();
            return;
        }
        // Disables the system keyguard so the overlay stands in for it.
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("abc");
        kl.disableKeyguard();
        if (SettingsHelper.GetEnableSound())
            Helper.PlaySound(R.raw.click);
        fEmpty = View.inflate(this, R.layout.fragment_empty, null);
        fLock = View.inflate(this, R.layout.fragment_lock, null);
        fPass = View.inflate(this, R.layout.fragment_lock_with_keyboard, null);
        // The fragments are not hosted by a FragmentManager, so they are attached by hand
        fragmentEmpty = FragmentEmpty.newInstance(fEmpty);
        fragmentEmpty.onAttach((Context) this);
        fragmentLock = FragmentLock.newInstance(fLock);
        fragmentLock.onAttach((Context) this);
        fragmentPassword = FragmentPassword.newInstance(0, fPass);
        fragmentPassword.onAttach((Context) this);
        // Inflated without a parent because it is attached to WindowManager, not to the activity.
        layout = (RelativeLayout) View.inflate(this, R.layout.activity_lock, null);
        pager = layout.findViewById(R.id.pager);
        pager.setAdapter(new MyPagerAdapter(this));
        // Starts on the clock page without animation; the listener is added only afterwards, so
        // this first move does not trigger onPageSelected.
        pager.setCurrentItem(1, false);
        pager.addOnPageChangeListener(new ViewPagerListener());
        // Needs layout to be set, which happened just above.
        bindView();
        mWindowAddView();
        // Set only after the overlay is added; unlock clears it.
        ScreenReceiver.IsLockActived = true;
        // The first call-state check runs one second after the lock is shown.
        handler.postDelayed(CheckCallState, 1000);
    }

    private void bindView() {
        imgBackground = layout.findViewById(R.id.imgBackground);
        imgBackgroundBlur = layout.findViewById(R.id.imgBackgroundBlur);
        imgBackground.setImageBitmap(Application.GetWallpaper());
        imgBackgroundBlur.setImageBitmap(Application.GetWallpaperBlur());
    }

    /**
     * After the first successful call mWindowManager is null, so later calls do nothing; the null
     * check also covers instances that returned early.
     */
    public void unlock(boolean silent) {
        if (mWindowManager != null && layout != null) {
            if (SettingsHelper.GetEnableSound() && !silent)
                Helper.PlaySound(R.raw.unlock);
            mWindowManager.removeView(layout);
            // Clearing the static field lets the next onCreate build a new overlay instead of
            // finishing.
            mWindowManager = null;
            ScreenReceiver.IsLockActived = false;
            // Stops the call-state polling so it does not fire after the activity finishes.
            handler.removeCallbacks(CheckCallState);
            finish();
        }
    }

    public void unlock() {
        unlock(false);
    }

    // Closes the lock while a call is ringing or active and asks for it to be reopened afterwards
    private final Runnable CheckCallState = new Runnable() {
        @Override
        public void run() {
            try {
                Log.e(TAG, "CheckCallState");
                // Re-posts itself every 1000 ms until a call is off-hook or ringing; then it
                // unlocks silently and sets ReOpenLock. If an exception is caught, nothing is
                // re-posted and the polling stops.
                if (ScreenTrackerService.CallState == TelephonyManager.CALL_STATE_OFFHOOK || ScreenTrackerService.CallState == TelephonyManager.CALL_STATE_RINGING) {
                    unlock(true);
                    ScreenTrackerService.ReOpenLock = true;
                } else {
                    handler.postDelayed(this, 1000);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private void mWindowAddView() {
        // Stored in the static field, which is what marks the overlay as showing for unlock and
        // later onCreate calls.
        mWindowManager = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // FLAG_NOT_FOCUSABLE keeps key input away from the overlay, and FLAG_SHOW_WHEN_LOCKED with
        // FLAG_DISMISS_KEYGUARD let it show over the keyguard.
        int flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        ;
        int type = WindowManager.LayoutParams.TYPE_PHONE;
        // From API 26 overlay windows must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT
                , WindowManager.LayoutParams.MATCH_PARENT,
                type, flags, PixelFormat.OPAQUE);

        // The immersive flags are set before and again after addView.
        layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        mWindowManager.addView(layout, wmParams);
        layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Also hides the navigation bar on the activity's own window, with immersive sticky added
        // from KitKat.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        Log.e(".............", "addView");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (closeLockReceiver != null) {
            unregisterReceiver(closeLockReceiver);
            closeLockReceiver = null;
        }
        // An instance that returned early created no fragments.
        if (fragmentEmpty == null)
            return;
        fragmentEmpty.onDetach();
        fragmentLock.onDetach();
        fragmentPassword.onDetach();
    }

    @Override
    public void OnpassComplate(boolean isRight) {
        if (isRight || !SettingsHelper.GetHasPassword()) {
            unlock();
        }else if(!isRight){
            pager.setCurrentItem(1,false);
        }
    }
}
