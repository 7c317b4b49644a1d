/*
 * Hosts a three-page ViewPager. On creation it loads one interstitial ad, lets Helper sync the
 * lock service and asks for the overlay and storage permissions. Each permission's outcome is
 * saved through SettingsHelper, whether it is known at once or after the system screen or dialog
 * returns, so other code reads it from there.
 */
package com.company.wallpaperslockscreen.navigation;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.company.wallpaperslockscreen.R;
import com.company.wallpaperslockscreen.helpers.Helper;
import com.company.wallpaperslockscreen.helpers.SettingsHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The launcher: settings dashboard, wallpapers and categories as three pages.
 */
public class ActivityMain extends AppCompatActivity {
    /**
     * These codes let onActivityResult and onRequestPermissionsResult match each answer to its
     * request.
     */
    private static final int REQUEST_OVERLAY_PERMISSION = 2000;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 2001;
    /**
     * Static, so each new ActivityMain replaces it and ShowInterstitialAdStatic always shows the
     * latest ad, and only once that ad has loaded.
     */
    private static InterstitialAd interstitialAd;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pager = findViewById(R.id.pager);
        // With three pages, a limit of two keeps every page alive wherever the user is, so
        // switching pages doesn't rebuild a fragment.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new PagesAdapter(getSupportFragmentManager()));

        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.loadAd(new AdRequest.Builder().build());

        Helper.SyncLockService();
        RequestPermissions();
    }

    /**
     * Positions count from 0 in PagesAdapter's order, so 1 is the wallpapers page.
     */
    public void SetPagerCurrentItem(int position) {
        pager.setCurrentItem(position);
    }

    public static void ShowInterstitialAdStatic() {
        if (interstitialAd != null && interstitialAd.isLoaded())
            interstitialAd.show();
    }

    // The lock is a window over other apps, and save and share write to external storage.
    private void RequestPermissions() {
        // Below Android M apps hold the overlay permission without asking, so it is stored as
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this))
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), REQUEST_OVERLAY_PERMISSION);
        else
            SettingsHelper.SetOverlayPermission(true);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
        else
            SettingsHelper.SetWriteExternalStoragePermission(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not used; whether the user allowed overlays is read back from the
        // system.
        if (requestCode == REQUEST_OVERLAY_PERMISSION)
            SettingsHelper.SetOverlayPermission(Settings.canDrawOverlays(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty results array, as when the request is interrupted, counts as denied.
        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE)
            SettingsHelper.SetWriteExternalStoragePermission(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    private class PagesAdapter extends FragmentPagerAdapter {
        PagesAdapter(FragmentManager fm) {
            // Only the visible page is resumed; the other created pages stay started but not
            // resumed.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new FragmentDashboard();
                case 1:
                    return new FragmentGallery();
                // Every position past 1 gives the categories page, and getCount keeps positions at
                // 0 to 2.
                default:
                    return new FragmentCategories();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.page_dashboard : position == 1 ? R.string.page_wallpapers : R.string.page_categories);
        }
    }
}
