/*
 * Drives the dashboard page row by row. After each click the test idles the main looper, then
 * checks the stored setting, the row's text and icon, and what the app started, stopped, played,
 * vibrated or showed. Views are read from the first fragment's view, the dashboard, which
 * PagesAdapter puts at position 0.
 */
package com.company.wallpaperslockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.company.wallpaperslockscreen.helpers.SettingsHelper;
import com.company.wallpaperslockscreen.navigation.ActivityMain;
import com.company.wallpaperslockscreen.navigation.FragmentDashboard;
import com.company.wallpaperslockscreen.navigation.lockscreen.ActivityLock;
import com.company.wallpaperslockscreen.navigation.lockscreen.ActivityPassword;
import com.company.wallpaperslockscreen.service.ScreenTrackerService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.Collections;
import java.util.List;

public class DashboardTest extends AppTest {
    private ActivityMain main;
    private View dashboard;

    @Before
    public void openDashboard() {
        main = launch();
        dashboard = main.getSupportFragmentManager().getFragments().get(0).getView();
        // Services started while launching are dropped, so getNextStartedService later returns
        // only what a click starts.
        shadowOf(app).clearStartedServices();
    }

    private String text(int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // Drawables are compared by the resource they were created from, because two drawable
        // instances of one resource aren't equal.
        return shadowOf(((ImageView) dashboard.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        dashboard.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper before the test looks at the
        // result.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void everyRowDrawsFromTheStoredSettingsOnOpen() {
        // The settings are stored first and the dashboard is opened again, so every row must be
        // drawn from storage. The click sound must not play just because the rows were drawn with
        // sound off.
        SettingsHelper.SetEnableLock(false);
        SettingsHelper.SetPassword("1234");
        SettingsHelper.SetEnableSound(false);
        SettingsHelper.SetEnableVibrate(false);
        SettingsHelper.SetUnlockText("Swipe away");
        SettingsHelper.SetTimeFormatIs12H(true);
        openDashboard();
        assertEquals("Lock screen is off", text(R.id.txtEnableLock));
        assertEquals("Passcode is set", text(R.id.txtPasscode));
        assertEquals(R.drawable.ic_sound_off, icon(R.id.imgSound));
        assertEquals("Off", text(R.id.txtVibrate));
        assertEquals("Swipe away", text(R.id.txtUnlock));
        assertEquals("12 hours", text(R.id.txtTimeFormat));
        assertFalse(played(R.raw.click));
    }

    @Test
    public void theLockRowFlipsTheSettingAndTheService() {
        assertEquals("Lock screen is on", text(R.id.txtEnableLock));
        assertEquals(R.drawable.gradient_green, shadowOf(dashboard.findViewById(R.id.bgEnableLock).getBackground()).getCreatedFromResId());
        // A running-service entry for the lock service is faked, so the first click finds the
        // service running and stops it instead of starting it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ScreenTrackerService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        click(R.id.cvEnableLock);
        assertFalse(SettingsHelper.GetEnableLock());
        assertEquals(running.service, shadowOf(app).getNextStoppedService().getComponent());
        assertEquals("Lock screen is off", text(R.id.txtEnableLock));
        assertEquals(R.drawable.gradient_red, shadowOf(dashboard.findViewById(R.id.bgEnableLock).getBackground()).getCreatedFromResId());

        // With the running list emptied the service looks stopped, so the second click starts it
        // and shows the toast.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
        click(R.id.cvEnableLock);
        assertTrue(SettingsHelper.GetEnableLock());
        assertEquals(running.service, shadowOf(app).getNextStartedService().getComponent());
        assertEquals("Lock screen service started", ShadowToast.getTextOfLatestToast());
        assertEquals("Lock screen is on", text(R.id.txtEnableLock));
    }

    @Test
    public void thePasscodeRowSetsOneOrOffersDisableChangeAndCancel() {
        assertEquals("Set passcode", text(R.id.txtPasscode));
        click(R.id.cvPasscode);
        Intent set = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ActivityPassword.class.getName(), set.getComponent().getClassName());
        // The set request carries request type 2; the loop below expects 1 for disable and 3 for
        // change.
        assertEquals(2, set.getIntExtra("req-type", 0));

        SettingsHelper.SetPassword("1234");
        // ActivityPassword is not run. The test stores the passcode itself and calls the
        // fragment's result handler with result code 1000, after which the row must read as set.
        main.getSupportFragmentManager().getFragments().get(0).onActivityResult(FragmentDashboard.REQUEST_ACTIVITY_PASS, 1000, null);
        assertEquals("Passcode is set", text(R.id.txtPasscode));
        int[] items = {R.id.disablePass, R.id.changePass, R.id.cancel};
        for (int i = 0; i < 3; i++) {
            click(R.id.cvPasscode);
            // The menu opens as a popup in its own window, so it is found under the newest view
            // added to the window manager rather than in the dashboard's tree.
            List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE))).getViews();
            ListView menu = find(windows.get(windows.size() - 1), ListView.class);
            assertEquals(items[i], ((MenuItem) menu.getAdapter().getItem(i)).getItemId());
            // The items are checked and clicked by index: 0 disables, 1 changes and 2 cancels.
            // Cancel must start nothing; the other two start ActivityPassword for a result with
            // request type 1 or 3.
            menu.performItemClick(menu.getChildAt(i), i, i);
            ShadowLooper.idleMainLooper();
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            if (i == 2)
                assertNull(started);
            else
                assertEquals(i == 0 ? 1 : 3, started.intent.getIntExtra("req-type", 0));
        }
    }

    @Test
    public void selectPreviewAndSystemLockRowsOpenTheirScreens() {
        click(R.id.cvSelectWallpaper);
        // Selecting a wallpaper only moves the pager to page 1, the wallpapers page.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        click(R.id.cvPreview);
        // Preview starts ActivityLock for a result; the system-lock row starts the platform's
        // set-new-password screen with a plain start.
        assertEquals(ActivityLock.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        click(R.id.cvDisableLockSystem);
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void soundAndVibrateToggleWithFeedbackOnlyWhenTurnedOn() {
        assertEquals("On", text(R.id.txtSound));
        assertEquals(R.drawable.ic_sound, icon(R.id.imgSound));
        click(R.id.cvSound);
        assertFalse(SettingsHelper.GetEnableSound());
        assertEquals("Off", text(R.id.txtSound));
        assertEquals(R.drawable.ic_sound_off, icon(R.id.imgSound));
        // Turning sound off stays silent; the click sound plays only when sound is turned back on.
        assertFalse(played(R.raw.click));
        click(R.id.cvSound);
        assertEquals("On", text(R.id.txtSound));
        assertTrue(played(R.raw.click));

        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        click(R.id.cvVibrate);
        assertEquals("Off", text(R.id.txtVibrate));
        assertEquals(R.drawable.ic_vibrate_off, icon(R.id.imgVibrate));
        // Likewise turning vibration off gives no buzz, while turning it back on vibrates for 200
        // ms.
        assertFalse(shadowOf(vibrator).isVibrating());
        click(R.id.cvVibrate);
        assertTrue(SettingsHelper.GetEnableVibrate());
        assertEquals(R.drawable.ic_vibrate, icon(R.id.imgVibrate));
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void theUnlockTextDialogStoresOnlyNonEmptyText() {
        click(R.id.cvChangeUnlockText);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.txtUnlock);
        assertEquals("Slide to unlock", input.getText().toString());
        input.setText("");
        dialog.findViewById(R.id.btnOk).performClick();
        // An empty entry is refused and leaves the dialog showing; only the non-empty text that
        // follows is stored and shown on the row.
        assertTrue(dialog.isShowing());
        input.setText("Swipe away");
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Swipe away", SettingsHelper.GetUnlockText());
        assertEquals("Swipe away", text(R.id.txtUnlock));

        click(R.id.cvChangeUnlockText);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theTimeFormatDialogStoresTheTappedChoice() {
        assertEquals("24 hours", text(R.id.txtTimeFormat));
        click(R.id.cvChangeTimeFormat);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        // The stored 24-hour default is preselected as item 1, so tapping item 0 picks 12 hours,
        // stores it and closes the dialog.
        assertEquals(1, choices.getCheckedItemPosition());
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(SettingsHelper.GetTimeFormatIs12H());
        assertEquals("12 hours", text(R.id.txtTimeFormat));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateUsShowsTheRatingDialogAgainAndShareAppSharesTheStoreLink() {
        click(R.id.cvRateUs);
        android.app.AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        rate.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(rate.isShowing());
        click(R.id.cvRateUs);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Each click on the rate row builds a new dialog rather than reshowing the one that was
        // dismissed.
        assertTrue(rate != ShadowAlertDialog.getLatestAlertDialog());

        click(R.id.cvShareApp);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose text is the app's store page for its package name.
        assertEquals("http://play.google.com/store/apps/details?id=com.company.wallpaperslockscreen",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
