/*
 * Exercises the full-screen image viewer that opens as a dialog when a gallery tile is tapped,
 * together with its overlay actions: back, share, save, and the set dialog with its wallpaper,
 * lock screen, both and cancel choices. openViewer stores the dialog in viewer and returns the
 * overlay, which sits beside the image pager, so tests can reach its buttons and the pager through
 * it. Downloaded files are compared by length with the stub JPEGs under stubs/wallpapers/1-Nature,
 * and server.count checks which requests for an image were recorded.
 */
package com.company.wallpaperslockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.company.wallpaperslockscreen.helpers.Helper;
import com.company.wallpaperslockscreen.navigation.ActivityCategoryDetail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class OverlayTest extends AppTest {
    /**
     * Set by openViewer and read after each action to see whether the dialog closed.
     */
    private Dialog viewer;

    /** Taps the gallery's image at position in host and returns the overlay on the viewer. */
    private ViewGroup openViewer(AppCompatActivity host, int position) {
        // In ActivityCategoryDetail the gallery is at index 0; in the main activity it is page 1,
        // after the dashboard.
        androidx.fragment.app.Fragment gallery = host.getSupportFragmentManager().getFragments().get(host instanceof ActivityCategoryDetail ? 0 : 1);
        // position is the index of a laid-out child, not an adapter position, so the list must be
        // visible and hold more than position children before the tap.
        waitFor(() -> gallery.getView().findViewById(R.id.list).getVisibility() == View.VISIBLE
                && ((RecyclerView) gallery.getView().findViewById(R.id.list)).getChildCount() > position);
        RecyclerView list = gallery.getView().findViewById(R.id.list);
        tap(list, list.getChildAt(position));
        // The tap shows the viewer as a dialog, so the latest dialog is the one just opened.
        viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        // The dialog's content has one root whose child 0 is the image pager and child 1 the
        // overlay; the set-lock-screen test reaches the pager back through the overlay's parent.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
    }

    private void chooseSet(ViewGroup overlay, int button) {
        // Tapping set hides the set button and opens a second dialog; button is the id of the
        // choice clicked there.
        overlay.findViewById(R.id.preview_set).performClick();
        assertEquals(View.GONE, overlay.findViewById(R.id.preview_set).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Idling lets the chosen action's posted work run before the caller checks.
        ShadowLooper.idleMainLooper();
    }

    private long served(String name) {
        // Length of the stub image with this name; a downloaded file of the same length is taken
        // to be that image.
        return new File("stubs/wallpapers/1-Nature/" + name + ".jpg").length();
    }

    @Test
    public void backClosesTheViewer() {
        openViewer(launch(), 0).findViewById(R.id.back).performClick();
        assertFalse(viewer.isShowing());
    }

    @Test
    public void shareDownloadsIntoTheShareFolderAndOpensAChooser() {
        openViewer(launch(), 1).findViewById(R.id.share).performClick();
        // Share downloads first, so the test waits until the chooser has actually been started.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The file's URI sits in the intent the chooser wraps, under EXTRA_STREAM.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // Shared copies go to a share folder below the external storage root, named after the
        // image.
        File shared = new File(Environment.getExternalStorageDirectory(), "Wallpapers Lock Screen/share/nature2.jpg");
        assertEquals(Uri.fromFile(shared), stream);
        assertEquals(served("nature2"), shared.length());
    }

    @Test
    public void saveDownloadsIntoPicturesAddsItToTheMediaStoreAndShowsIt() {
        openViewer(launch(), 2).findViewById(R.id.save).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Wallpapers Lock Screen/nature3.jpg");
        assertEquals(served("nature3"), saved.length());
        // The saved image must also appear as the first row of the MediaStore images table, titled
        // with its file name.
        try (Cursor media = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertTrue(media.moveToFirst());
            assertEquals("nature3.jpg", media.getString(media.getColumnIndex(MediaStore.Images.Media.TITLE)));
        }
        // After saving, an ACTION_VIEW intent opens the saved file's path.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(saved.getPath(), view.getData().getPath());
    }

    @Test
    public void setLockScreenStoresTheShownImageAndClosesAHostOtherThanMain() {
        // Opening from a category detail lets the test check that setting the lock screen closes
        // that host, while the set-wallpaper test shows main stays open.
        Intent intent = new Intent(app, ActivityCategoryDetail.class)
                .putExtra(ActivityCategoryDetail.ARG_CAT_ID, 1).putExtra(ActivityCategoryDetail.ARG_CAT_NAME, "Nature");
        ActivityCategoryDetail detail = Robolectric.buildActivity(ActivityCategoryDetail.class, intent).setup().get();
        ViewGroup overlay = openViewer(detail, 0);
        ((ViewPager) ((ViewGroup) overlay.getParent()).getChildAt(0)).setCurrentItem(3);
        // Before this line the viewer's pager was swiped to item 3, so the stored image must be
        // the one shown, not the tapped item 0. No wallpaper is loaded yet, so the later non-null
        // checks prove the set action loaded one.
        assertNull(Application.GetWallpaper());

        chooseSet(overlay, R.id.setLockScreen);
        assertEquals(served("nature4"), Helper.GetDefaultWallpaperFileInstance().length());
        assertNotNull(Application.GetWallpaper());
        assertNotNull(Application.GetWallpaperBlur());
        // Exactly one lock request for nature4 was recorded.
        assertEquals(1, server.count("locks", "nature4"));
        assertEquals("Lock screen wallpaper set", ShadowToast.getTextOfLatestToast());
        assertFalse(viewer.isShowing());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void setWallpaperHandsTheImageToWallpaperManager() {
        AppCompatActivity main = launch();
        chooseSet(openViewer(main, 0), R.id.setWallpaper);
        // The system wallpaper bitmap may appear after the idle in chooseSet, so the test waits
        // until WallpaperManager's shadow holds one.
        waitFor(() -> shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        assertEquals(1, server.count("walls", "nature1"));
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        assertFalse(viewer.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void setBothDoesBothAndCancelOnlyClosesTheDialog() {
        ViewGroup overlay = openViewer(launch(), 1);
        // Cancel closes only the choice dialog and brings the set button back, leaving the viewer
        // open so a second choice can be made on the same overlay.
        chooseSet(overlay, R.id.cancel);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.preview_set).getVisibility());
        assertTrue(viewer.isShowing());

        chooseSet(overlay, R.id.setBoth);
        // Setting both records one walls and one locks request, writes nature2 to the default lock
        // file and gives WallpaperManager a bitmap.
        assertEquals(1, server.count("walls", "nature2"));
        assertEquals(1, server.count("locks", "nature2"));
        assertEquals(served("nature2"), Helper.GetDefaultWallpaperFileInstance().length());
        waitFor(() -> shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        assertEquals("Wallpaper and lock screen set", ShadowToast.getTextOfLatestToast());
        assertFalse(viewer.isShowing());
    }
}
