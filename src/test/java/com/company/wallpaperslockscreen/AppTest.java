package com.company.wallpaperslockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.company.wallpaperslockscreen.helpers.StaticVariables;
import com.company.wallpaperslockscreen.navigation.ActivityMain;
import com.company.wallpaperslockscreen.navigation.lockscreen.ActivityLock;
import com.company.wallpaperslockscreen.receiver.ScreenReceiver;
import com.company.wallpaperslockscreen.service.ScreenTrackerService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.WallpaperServer;

/**
 * Runs the app as its manifest starts it, against the stub server from stubs/ (or the one that
 * -Dwallpapers.host names), and undoes the static state the app keeps between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static WallpaperServer server;
    private static String host;
    protected final android.app.Application app = RuntimeEnvironment.getApplication();
    private final List<DataSource> sounds = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        host = System.getProperty("wallpapers.host");
        if (host == null) {
            server = new WallpaperServer(new File("stubs/wallpapers"));
            host = "http://127.0.0.1:" + server.start(0);
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    /** Points the app at the server; the permissions ActivityMain asks for are granted. */
    @Before
    public void pointAtServer() {
        StaticVariables.HostAdress = host;
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    /** Whether the app has played that raw sound. */
    protected boolean played(int sound) {
        return sounds.contains(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound));
    }

    @After
    public void resetStatics() {
        ReflectionHelpers.setStaticField(ActivityLock.class, "mWindowManager", null);
        ScreenReceiver.IsLockActived = false;
        ScreenTrackerService.CallState = 0;
        ScreenTrackerService.ReOpenLock = false;
    }

    protected ActivityMain launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(ActivityMain.class, launcher).setup().get();
    }

    /** Builds the activity that the app last started, as the system would, checking its class. */
    protected <T extends Activity> T startedActivity(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Idles the main looper until done holds, for answers arriving from the server. */
    protected static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first view of that type in the tree under root. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    /** A finger's tap in the middle of a view, given to its parent list. */
    protected static void tap(View parent, View child) {
        long now = SystemClock.uptimeMillis();
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
