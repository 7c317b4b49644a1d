/*
 * Launches ActivityMain and checks its three pages, the lock service start, and the permission
 * requests with how their answers are stored. The first test waits for the categories and gallery
 * lists to load and their thumbnails to appear. It then renders each page with picture, which
 * draws the decor view twice around a second of looper time and writes a PNG. Native graphics mode
 * and a fixed screen of 360 by 640 dp at xhdpi give the drawn pages real pixels and a stable size
 * of 720 by 1280.
 */
package com.company.wallpaperslockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.company.wallpaperslockscreen.helpers.Helper;
import com.company.wallpaperslockscreen.helpers.SettingsHelper;
import com.company.wallpaperslockscreen.navigation.ActivityMain;
import com.company.wallpaperslockscreen.navigation.FragmentCategories;
import com.company.wallpaperslockscreen.navigation.FragmentDashboard;
import com.company.wallpaperslockscreen.navigation.FragmentGallery;
import com.company.wallpaperslockscreen.service.ScreenTrackerService;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.stream.IntStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start. Its first test also leaves pictures of the three pages in target/pages (the
 * README's start command runs it against a server of its own).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends AppTest {

    @Test
    public void launchOpensThreePagesAndStartsTheLockService() throws IOException {
        ActivityMain main = launch();
        // Starting the app stores the application object in Helper.AppContext.
        assertSame(app, Helper.AppContext);
        ViewPager pager = main.findViewById(R.id.pager);
        // Three pages, in order: dashboard, gallery and categories.
        assertEquals(3, pager.getAdapter().getCount());
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        assertTrue(pages.get(0) instanceof FragmentDashboard);
        assertTrue(pages.get(1) instanceof FragmentGallery);
        assertTrue(pages.get(2) instanceof FragmentCategories);
        assertEquals("Wallpapers", pager.getAdapter().getPageTitle(1));
        // Launch also asks for ScreenTrackerService to be started.
        assertEquals(ScreenTrackerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Ad banners are hidden on every page in this setup.
        for (Fragment page : pages)
            assertEquals(View.GONE, page.getView().findViewById(R.id.adBanner).getVisibility());

        RecyclerView categories = pages.get(2).getView().findViewById(R.id.list);
        RecyclerView gallery = pages.get(1).getView().findViewById(R.id.list);
        // Both lists fill only after loading, and the gallery's adapter may still be null at
        // first, so the wait checks it before counting items.
        waitFor(() -> categories.getAdapter().getItemCount() > 0 && gallery.getAdapter() != null && gallery.getAdapter().getItemCount() > 0);
        // Every tile shows its thumbnail but the five blank ones.
        waitFor(() -> IntStream.range(0, gallery.getChildCount())
                .filter(i -> ((SimpleDraweeView) gallery.getChildAt(i)).getHierarchy().hasImage()).count() == gallery.getChildCount() - 5);
        // mkdirs leaves an existing folder as it is; files are written as page0.png to page2.png.
        new File("target/pages").mkdirs();
        for (int page = 0; page < 3; page++) {
            // With smoothScroll false the page switches at once, so the picture shows the target
            // page.
            pager.setCurrentItem(page, false);
            picture(main, new File("target/pages", "page" + page + ".png"));
        }
    }

    private static void picture(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Sized to the decor view, which is 720 by 1280 pixels on the configured screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap)); // starts the images' fade-in
        // A second of looper time lets the fade-in finish, so the second draw captures fully shown
        // images.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void launchAsksForTheOverlayAndStoragePermissionsAndStoresEachAnswer() {
        // Overlay drawing is refused and storage is denied, so launch has to ask for both.
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityMain main = launch();
        ShadowActivity.IntentForResult overlay, request;
        // Drains every started-for-result intent and keeps the overlay settings request; other
        // starts are skipped.
        for (overlay = null; (request = shadowOf(main).getNextStartedActivityForResult()) != null; )
            if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(request.intent.getAction()))
                overlay = request;
        ShadowActivity.PermissionsRequest storage = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, storage.requestedPermissions[0]);

        // The overlay permission is granted before its result arrives, and storage is answered as
        // denied, so the stored flags should read true and false.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(overlay.intent, Activity.RESULT_OK, null);
        // The permission answer is delivered by calling the callback directly with the request
        // code launch used.
        main.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(SettingsHelper.GetOverlayPermission());
        assertFalse(SettingsHelper.GetWriteExternalStoragePermission());
    }
}
