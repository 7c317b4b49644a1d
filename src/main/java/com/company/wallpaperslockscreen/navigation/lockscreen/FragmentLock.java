/*
 * Clock page of the lock screen: onAttach registers a TimeChangeReceiver for time ticks, time zone
 * changes and battery changes, binds the views and draws the time once, and each broadcast calls
 * OnTimeChange to redraw time and date. onDetach unregisters the receiver. ActivityLock calls
 * onAttach and onDetach itself on a view it inflated.
 */
package com.company.wallpaperslockscreen.navigation.lockscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.company.wallpaperslockscreen.R;
import com.company.wallpaperslockscreen.helpers.Helper;
import com.company.wallpaperslockscreen.helpers.SettingsHelper;
import com.company.wallpaperslockscreen.interfaces.TimeChangeListener;
import com.company.wallpaperslockscreen.receiver.TimeChangeReceiver;
import com.company.wallpaperslockscreen.views.RobotoLightTextView;

import java.util.Calendar;

public class FragmentLock extends Fragment implements TimeChangeListener {
    Context context;
    View view;
    RobotoLightTextView txtTime, txtDate, txtTimeFormat;
    TextView txtShimmer;
    TimeChangeReceiver timeChangeReceiver;

    public static FragmentLock newInstance() {
        return new FragmentLock();
    }

    public static FragmentLock newInstance(View view) {
        return new FragmentLock(view);
    }

    public FragmentLock() {
    }

    @SuppressLint("ValidFragment")
    public FragmentLock(View view) {
        this.view = view;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // An existing receiver is reused, but it is registered on every call; onDetach nulls it,
        // so the next attach creates a new one.
        if (timeChangeReceiver == null) {
            timeChangeReceiver = new TimeChangeReceiver();
            timeChangeReceiver.SetTimeChangeListener(this);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // A battery change also redraws the clock through the same listener.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(timeChangeReceiver, filter);
        // Without a prebuilt view (no-argument factory, or recreated by the system) the page is
        // inflated here; onCreateView runs only after onAttach and returns it.
        if (view == null)
            view = View.inflate(context, R.layout.fragment_lock, null);
        BindUiViews(view);
        OnTimeChange();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (timeChangeReceiver != null) {
            // Unregisters with the context saved in onAttach, the one it was registered with.
            context.unregisterReceiver(timeChangeReceiver);
            timeChangeReceiver = null;
        }
    }

    private void BindUiViews(View view) {
        txtTime = view.findViewById(R.id.txtTime);
        txtDate = view.findViewById(R.id.txtDate);
        txtTimeFormat = view.findViewById(R.id.txtTimeFormat);
        txtShimmer = view.findViewById(R.id.txtShimmer);
        // The text on the unlock hint comes from the settings.
        txtShimmer.setText(SettingsHelper.GetUnlockText());
    }

    /**
     * E.g. at 00:05 in 12-hour mode, hour % 12 is 0 and becomes 12, giving "12:05" and "AM"; at
     * 13:07 it gives "1:07" and "PM"; in 24-hour mode 9:05 is shown as "9:05", since only minutes
     * are padded.
     */
    @Override   public void OnTimeChange() {
        boolean is12hFormat = SettingsHelper.GetTimeFormatIs12H();
        Calendar c = Calendar.getInstance();
        int minutes = c.get(Calendar.MINUTE);
        int date = c.get(Calendar.DAY_OF_MONTH);
        int day = c.get(Calendar.DAY_OF_WEEK);
        // Calendar months are zero-based, so 1 is added to get 1 to 12 for getMonthName.
        int month = c.get(Calendar.MONTH) + 1;
        int hour = c.get(Calendar.HOUR_OF_DAY);
        String min = minutes + "";
        if (min.length() == 1)
            min = "0" + min;
        if (is12hFormat) {
            int _hour = hour % 12;
            if (_hour == 0)
                _hour = 12;
            txtTimeFormat.setVisibility(View.VISIBLE);
            if (hour >= 12) {
                txtTimeFormat.setText("PM");
                txtTime.setText(_hour + ":" + min);
            } else {
                txtTimeFormat.setText("AM");
                txtTime.setText(_hour + ":" + min);
            }
        } else {
            txtTimeFormat.setVisibility(View.GONE);
            txtTime.setText(hour + ":" + min);
        }
        String dDay = Helper.getDayInWeek(day) + ", " + Helper.getMonthName(month) + " " + date;
        txtDate.setText(dDay);
    }
}
