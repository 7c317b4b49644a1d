/*
 * Reads and writes the app's settings as typed values in one shared SharedPreferences store. Each
 * setter writes through apply() and returns the value it was given, so a caller can store and use
 * the value in one expression. The SharedPreferences field must be assigned before any call.
 */
package com.company.wallpaperslockscreen.helpers;

import android.content.SharedPreferences;

import com.company.wallpaperslockscreen.R;

public class SettingsHelper {

    /**
     * Null until assigned by startup code; every getter and setter here dereferences it.
     */
    public static SharedPreferences SharedPreferences;

    private static final String PASSWORD = "PASSWORD";
    private static final String ENABLE_VIBRATE = "ENABLE_VIBRATE";
    private static final String ENABLE_SOUND = "ENABLE_SOUND";
    private static final String ENABLE_LOCK = "ENABLE_LOCK";
    private static final String UNLOCK_TEXT = "UNLOCK_TEXT";
    private static final String TIME_FORMAT = "TIME_FORMAT";
    private static final String OVERLAY_PERMISSION = "PERMISSION_OVERLAY";
    private static final String WRITE_EXTERNAL_STORAGE_PERMISSION = "PERMISSION_WRITE_EXTERNAL_STORAGE";

    public static boolean SetEnableLock(boolean value) {
        // apply() updates the in-memory values at once and writes to disk asynchronously, so a
        // getter called right after sees the new value.
        SharedPreferences.edit().putBoolean(ENABLE_LOCK, value).apply();
        return value;
    }

    public static boolean GetEnableLock() {
        // Lock, sound and vibrate all default to enabled when never set.
        return SharedPreferences.getBoolean(ENABLE_LOCK, true);
    }

    public static boolean SetEnableSound(boolean value) {
        SharedPreferences.edit().putBoolean(ENABLE_SOUND, value).apply();
        return value;
    }

    public static boolean GetEnableSound() {
        return SharedPreferences.getBoolean(ENABLE_SOUND, true);
    }

    public static boolean SetEnableVibrate(boolean value) {
        SharedPreferences.edit().putBoolean(ENABLE_VIBRATE, value).apply();
        return value;
    }

    public static boolean GetEnableVibrate() {
        return SharedPreferences.getBoolean(ENABLE_VIBRATE, true);
    }

    public static boolean GetHasPassword() {
        String value = GetPassword();
        // An empty string, which is also the default from GetPassword, means no password is set.
        return value.length() == 0 ? false : true;
    }

    public static String SetPassword(String value) {
        SharedPreferences.edit().putString(PASSWORD, value).apply();
        return value;
    }

    public static String GetPassword() {
        return SharedPreferences.getString(PASSWORD, "");
    }

    public static String SetUnlockText(String value) {
        SharedPreferences.edit().putString(UNLOCK_TEXT, value).apply();
        return value;
    }

    public static String GetUnlockText() {
        // The default text comes from resources, so Helper.AppContext must also be set.
        return SharedPreferences.getString(UNLOCK_TEXT, Helper.AppContext.getString(R.string.slidetounlock));
    }

    public static boolean SetTimeFormatIs12H(boolean value) {
        SharedPreferences.edit().putBoolean(TIME_FORMAT, value).apply();
        return value;
    }

    public static boolean GetTimeFormatIs12H() {
        // false, the default, selects the 24-hour format.
        return SharedPreferences.getBoolean(TIME_FORMAT, false);
    }

    public static boolean SetOverlayPermission(boolean value) {
        SharedPreferences.edit().putBoolean(OVERLAY_PERMISSION, value).apply();
        return value;
    }

    public static boolean GetOverlayPermission() {
        // These permission flags only record what was last stored; they don't query the system,
        // and default to false.
        return SharedPreferences.getBoolean(OVERLAY_PERMISSION, false);
    }

    public static boolean SetWriteExternalStoragePermission(boolean value) {
        SharedPreferences.edit().putBoolean(WRITE_EXTERNAL_STORAGE_PERMISSION, value).apply();
        return value;
    }

    public static boolean GetWriteExternalStoragePermission() {
        return SharedPreferences.getBoolean(WRITE_EXTERNAL_STORAGE_PERMISSION, false);
    }


}
