/*
 * Drives the lock screen through Robolectric: each test opens ActivityLock the way the dashboard's
 * preview card does, then finds the overlay view the lock adds through the window manager and
 * checks what it shows and how it unlocks. previewLock and tapPreview store the main activity and
 * the lock controller in fields, so swipeUnlocks and later checks act on the lock that the most
 * recent previewLock opened. enter presses digit buttons and dots counts filled passcode dots.
 * Both helpers serve the lock's keypad and ActivityPassword's screens for setting, changing and
 * disabling a passcode. Static state such as ScreenReceiver.IsLockActived and the stored settings
 * is read straight after each step.
 */
package com.company.wallpaperslockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.company.wallpaperslockscreen.helpers.Helper;
import com.company.wallpaperslockscreen.helpers.SettingsHelper;
import com.company.wallpaperslockscreen.navigation.ActivityMain;
import com.company.wallpaperslockscreen.navigation.lockscreen.ActivityLock;
import com.company.wallpaperslockscreen.navigation.lockscreen.ActivityPassword;
import com.company.wallpaperslockscreen.navigation.lockscreen.FragmentLock;
import com.company.wallpaperslockscreen.receiver.ScreenReceiver;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class LockTest extends AppTest {
    /**
     * Set by previewLock; tapPreview clicks the preview card on this activity's first fragment.
     */
    private ActivityMain main;
    /**
     * Controller of the lock opened by the latest previewLock; swipeUnlocks checks that this lock
     * is finishing, so a test that opens a second lock keeps its own controller for it.
     */
    private ActivityController<ActivityLock> lock;

    /** Opens the lock as the dashboard's preview does and returns its overlay window. */
    private View previewLock() {
        main = launch();
        lock = tapPreview();
        // The flag is already set here because tapPreview runs setup and idles the looper before
        // it returns.
        assertTrue(ScreenReceiver.IsLockActived);
        // Index 0 assumes exactly one overlay carrying imgBackground is attached; the
        // second-preview test checks that this count stays at one.
        return overlays().get(0);
    }

    /**
     * Goes from the click to a running lock in three steps. The click only records a
     * started-for-result intent, which is then replayed into a new ActivityLock controller, and
     * the main looper is idled so posted work runs before the caller looks.
     */
    private ActivityController<ActivityLock> tapPreview() {
        // Fragment 0 is the dashboard page, which holds the cvPreview card.
        main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.cvPreview).performClick();
        // Robolectric does not start the activity itself; this takes the intent the click asked
        // for, so the test can build the activity from it.
        Intent preview = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<ActivityLock> started = Robolectric.buildActivity(ActivityLock.class, preview).setup();
        ShadowLooper.idleMainLooper();
        return started;
    }

    private List<View> overlays() {
        // Every view added through the window manager is listed here; only those containing
        // imgBackground are kept as lock overlays.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        return windows.stream().filter(window -> window.findViewById(R.id.imgBackground) != null).collect(Collectors.toList());
    }

    private static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    private static boolean showing(View window) {
        // An overlay counts as shown while it is attached; removing it from the window manager
        // detaches it.
        return window.isAttachedToWindow();
    }

    /** Swipes the pager to page 0, which unlocks without a passcode: the overlay goes, the lock finishes. */
    private void swipeUnlocks(View window) {
        ((ViewPager) window.findViewById(R.id.pager)).setCurrentItem(0);
        // Idling lets the page-change handling run, so the overlay removal and the finish have
        // happened before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(showing(window));
        assertTrue(lock.get().isFinishing());
    }

    @Test
    public void theLockShowsTheWallpaperClockDateAndUnlockTextAndFollowsTheTick() throws Exception {
        // Puts a real JPEG at the default wallpaper file so the lock has a bitmap to show;
        // RefreshWallpaperData comes after the copy so it loads the new file.
        Files.copy(Paths.get("stubs/wallpapers/2-City/city1.jpg"), new FileOutputStream(Helper.GetDefaultWallpaperFileInstance()));
        Application.RefreshWallpaperData();
        SettingsHelper.SetUnlockText("Swipe away");
        // The time is read both before and after opening the lock, and the shown clock may match
        // either, so crossing a minute boundary during setup does not fail the test.
        String before = new SimpleDateFormat("H:mm").format(new Date());
        View window = previewLock();
        // assertSame, not equals: the background must be the very Bitmap instance that Application
        // holds.
        assertSame(Application.GetWallpaper(), ((BitmapDrawable) ((ImageView) window.findViewById(R.id.imgBackground)).getDrawable()).getBitmap());
        // Without a passcode the blurred background stays hidden; the passcode test shows it
        // turning visible on the keypad page.
        assertEquals(View.GONE, window.findViewById(R.id.imgBackgroundBlur).getVisibility());
        String time = text(window, R.id.txtTime);
        assertTrue(time, time.equals(before) || time.equals(new SimpleDateFormat("H:mm").format(new Date())));
        assertEquals(new SimpleDateFormat("EEEE, MMMM d", Locale.US).format(new Date()), text(window, R.id.txtDate));
        // Before 12-hour format is switched on, the AM/PM label is hidden.
        assertEquals(View.GONE, window.findViewById(R.id.txtTimeFormat).getVisibility());
        assertEquals("Swipe away", text(window, R.id.txtShimmer));

        // A TIME_TICK is broadcast after the setting changes, and the looper is idled so the
        // lock's receiver runs before the label is checked.
        SettingsHelper.SetTimeFormatIs12H(true);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        // Pattern "a" in Locale.US gives AM or PM for the current hour, which the label must
        // match.
        assertEquals(new SimpleDateFormat("a", Locale.US).format(new Date()), text(window, R.id.txtTimeFormat));
        assertEquals(View.VISIBLE, window.findViewById(R.id.txtTimeFormat).getVisibility());
    }

    @Test
    public void withoutAPasscodeSwipingToTheEmptyPageUnlocks() {
        // Collects the shadow of every MediaPlayer created from here on, so it can later check
        // that each one reached END.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        View window = previewLock();
        ViewPager pager = window.findViewById(R.id.pager);
        // The pager opens on page 1, with page 0 to swipe to; exactly two pages are built.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getChildCount());
        swipeUnlocks(window);
        assertFalse(ScreenReceiver.IsLockActived);
        assertTrue(played(R.raw.unlock));
        // A second of idle time lets the delayed work finish; two players were created, and each
        // must reach END, the state a MediaPlayer enters after release.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, players.size());
        for (ShadowMediaPlayer player : players)
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void aClockPageWithoutAPrebuiltViewInflatesItsOwn() {
        // A bare FragmentActivity hosts the page, so FragmentLock has only its own layout to show;
        // the date text it renders shows it inflated one.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, FragmentLock.newInstance()).commitNow();
        assertEquals(new SimpleDateFormat("EEEE, MMMM d", Locale.US).format(new Date()), text(host.getWindow().getDecorView(), R.id.txtDate));
    }

    @Test
    public void aSecondPreviewWhileTheLockShowsFinishesAtOnceAndTheFirstStillUnlocks() {
        View window = previewLock();
        ActivityController<ActivityLock> second = tapPreview();
        // The second preview finishes itself at once and adds no overlay of its own.
        assertTrue(second.get().isFinishing());
        assertEquals(1, overlays().size());
        // Destroying the refused second activity must leave the first lock's overlay attached.
        second.destroy();
        assertTrue(showing(window));

        swipeUnlocks(window);
        lock.destroy();
    }

    @Test
    public void aShowingLockKeepsFollowingTheTickAndUnlocksWhenTheDeviceTurns() {
        View window = previewLock();
        ActivityLock shown = lock.get();
        // Turning to landscape and delivering the change through configurationChange keeps the
        // same activity instance, as assertSame shows. The tick and unlock that follow prove the
        // overlay still responds after the change.
        RuntimeEnvironment.setQualifiers("+land");
        lock.configurationChange();
        assertSame(shown, lock.get());
        SettingsHelper.SetTimeFormatIs12H(true);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, window.findViewById(R.id.txtTimeFormat).getVisibility());
        swipeUnlocks(window);
    }

    /**
     * Maps each character to its button by subtracting '0', so '7' becomes KEYS[7], which is btn7;
     * digits must be 0 to 9, since any other character indexes outside KEYS and throws.
     */
    private static void enter(View keypad, String digits) {
        for (char digit : digits.toCharArray())
            keypad.findViewById(KEYS[digit - '0']).performClick();
    }

    /**
     * Indexed by digit value, in the order enter relies on.
     */
    private static final int[] KEYS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};

    /**
     * Counts filled dots by asking each of the four dot images which drawable resource it was
     * created from, so the result is 0 to 4.
     */
    private static int dots(View keypad) {
        int solid = 0;
        for (int id : new int[]{R.id.lock_passcode_dot0, R.id.lock_passcode_dot1, R.id.lock_passcode_dot2, R.id.lock_passcode_dot3})
            if (shadowOf(((ImageView) keypad.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.passcode_dot_soild)
                solid++;
        return solid;
    }

    @Test
    public void withAPasscodeTheKeypadUnlocksOnlyWithTheRightDigits() {
        // With a passcode stored, page 0 shows the keypad over the now visible blurred background
        // instead of unlocking.
        SettingsHelper.SetPassword("1234");
        View window = previewLock();
        ViewPager pager = window.findViewById(R.id.pager);
        pager.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, window.findViewById(R.id.imgBackgroundBlur).getVisibility());
        // The keypad's buttons and dots live inside the overlay window, so ids are looked up under
        // it.
        View keypad = window;

        enter(keypad, "12");
        assertEquals(2, dots(keypad));
        // Cancel removes the last digit: two dots become one. After two more presses the pager is
        // back on page 1.
        keypad.findViewById(R.id.mTxtCancel).performClick();
        assertEquals(1, dots(keypad));
        keypad.findViewById(R.id.mTxtCancel).performClick();
        keypad.findViewById(R.id.mTxtCancel).performClick();
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(0);
        // The check happens on the fourth digit. A wrong code changes the title, runs the vibrator
        // for 200 ms, starts an animation on the dots and keeps the lock shown.
        enter(keypad, "1111");
        assertEquals("Wrong passcode, try again", text(keypad, R.id.mTxtTitle));
        assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertNotNull(keypad.findViewById(R.id.lock_passcode_dot0).getAnimation());
        assertTrue(showing(window));
        // The dots clear only after a delay, so a second of idle time passes before they read 0.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, dots(keypad));

        // The right code finishes the activity at once, but removing the overlay needs another
        // idle of the looper.
        enter(keypad, "1234");
        assertTrue(lock.get().isFinishing());
        ShadowLooper.idleMainLooper();
        assertFalse(showing(window));
    }

    /**
     * Builds ActivityPassword from request and runs setup, so whatever onCreate does with the
     * extras has already happened on return.
     */
    private ActivityPassword password(Intent request) {
        return Robolectric.buildActivity(ActivityPassword.class, request).setup().get();
    }

    @Test
    public void activityPasswordSetsChangesAndDisablesThePasscodeAndTheDashboardFollows() {
        ActivityMain main = launch();
        View dashboard = main.getSupportFragmentManager().getFragments().get(0).getView();
        dashboard.findViewById(R.id.cvPasscode).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityPassword set = password(request);
        enter(set.getWindow().getDecorView(), "1234");
        assertEquals("Repeat the passcode", text(set.getWindow().getDecorView(), R.id.mTxtTitle));
        // 5678 does not match 1234, so the dots reset and the screen stays open; the next entry is
        // taken as the repeat again.
        enter(set.getWindow().getDecorView(), "5678");
        assertEquals(0, dots(set.getWindow().getDecorView()));
        assertFalse(set.isFinishing());
        enter(set.getWindow().getDecorView(), "1234");
        assertEquals("1234", SettingsHelper.GetPassword());
        assertTrue(set.isFinishing());
        assertTrue(played(R.raw.unlock));
        // The result is handed back to the dashboard by hand so its passcode card can update from
        // it.
        shadowOf(main).receiveResult(request, shadowOf(set).getResultCode(), null);
        assertEquals("Passcode is set", text(dashboard, R.id.txtPasscode));

        // With req-type 3, the screen first checks the current passcode and then takes the new one
        // twice, as the title and the stored value show.
        ActivityPassword change = password(new Intent(app, ActivityPassword.class).putExtra("req-type", 3));
        enter(change.getWindow().getDecorView(), "1234");
        assertEquals("Enter the new passcode", text(change.getWindow().getDecorView(), R.id.mTxtTitle));
        enter(change.getWindow().getDecorView(), "4321");
        enter(change.getWindow().getDecorView(), "4321");
        assertEquals("4321", SettingsHelper.GetPassword());
        assertTrue(change.isFinishing());

        ActivityPassword disable = password(new Intent(app, ActivityPassword.class).putExtra("req-type", 1));
        // With req-type 1, 1234 is no longer the current code, so the stored passcode stays; the
        // right code clears it to an empty string and finishes.
        enter(disable.getWindow().getDecorView(), "1234");
        assertEquals("4321", SettingsHelper.GetPassword());
        enter(disable.getWindow().getDecorView(), "4321");
        assertEquals("", SettingsHelper.GetPassword());
        assertTrue(disable.isFinishing());
    }

    @Test
    public void activityPasswordWithoutARequestTypeClosesWithAMessage() {
        // Without the req-type extra, the activity shows a toast and finishes during setup.
        assertTrue(password(new Intent(app, ActivityPassword.class)).isFinishing());
        assertEquals("Request type is null", ShadowToast.getTextOfLatestToast());
    }
}
