/*
 * Tests the category list, the category detail gallery and the main gallery as they load from the
 * server. loadedList waits for a list to be visible with items. refresh fires the
 * SwipeRefreshLayout listener read by reflection. galleryData reads a fragment's _data list, so
 * tests see the rows the fragment built, including blank padding rows whose Name is null. Errors
 * are produced by pointing StaticVariables.HostAdress at a missing path or at port 1, and then
 * rebuilding the fragment's api from ApiClient.
 */
package com.company.wallpaperslockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.company.wallpaperslockscreen.data.ApiClient;
import com.company.wallpaperslockscreen.data.viewmodel.Images;
import com.company.wallpaperslockscreen.helpers.StaticVariables;
import com.company.wallpaperslockscreen.navigation.ActivityCategoryDetail;
import com.company.wallpaperslockscreen.navigation.FragmentCategories;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class WallpapersTest extends AppTest {

    private static RecyclerView loadedList(Fragment page) {
        // The list must be visible, have an adapter and hold items before it counts as loaded.
        waitFor(() -> page.getView().findViewById(R.id.list).getVisibility() == View.VISIBLE
                && ((RecyclerView) page.getView().findViewById(R.id.list)).getAdapter() != null
                && ((RecyclerView) page.getView().findViewById(R.id.list)).getAdapter().getItemCount() > 0);
        return page.getView().findViewById(R.id.list);
    }

    private static void refresh(Fragment page) {
        // No swipe gesture is performed, so the listener is pulled from SwipeRefreshLayout's
        // private mListener field and called directly; that field name must match the library's.
        SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swipeRefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    private static List<Images> galleryData(Fragment gallery) {
        // This is the same list object the fragment fills, so later size checks see it grow.
        return ReflectionHelpers.getField(gallery, "_data");
    }

    @Test
    public void categoriesLoadAndReloadAndKeepTheirRowsOnErrors() {
        Fragment page = launch().getSupportFragmentManager().getFragments().get(2);
        RecyclerView list = loadedList(page);
        assertEquals(4, list.getAdapter().getItemCount());
        ((FragmentCategories) page)._data.clear();
        // The rows were cleared just before this line, so the refresh has to bring all four back.
        refresh(page);
        waitFor(() -> list.getAdapter().getItemCount() == 4);

        StaticVariables.HostAdress += "/missing";
        // The fragment's api is rebuilt from ApiClient after the host changes, so the next refresh
        // uses the new address.
        ReflectionHelpers.setField(page, "api", ApiClient.getApiService());
        refresh(page);
        // A 404 shows its status message as a toast and leaves the four rows in place.
        waitFor(() -> "Not Found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, list.getAdapter().getItemCount());

        // A failed connection to port 1 gives the generic failure toast and also leaves the rows
        // in place.
        StaticVariables.HostAdress = "http://127.0.0.1:1";
        ReflectionHelpers.setField(page, "api", ApiClient.getApiService());
        refresh(page);
        waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void aCategoryOpensItsTitledGalleryAndUpClosesIt() {
        RecyclerView categories = loadedList(launch().getSupportFragmentManager().getFragments().get(2));
        // Child 2 is the City category, whose name becomes the detail's title.
        tap(categories, categories.getChildAt(2));
        ActivityCategoryDetail detail = startedActivity(ActivityCategoryDetail.class);
        assertEquals("City", detail.getSupportActionBar().getTitle());
        List<Images> images = galleryData(detail.getSupportFragmentManager().getFragments().get(0));
        waitFor(() -> images.size() == 3 + 3 + 8);
        assertEquals("city1", images.get(0).Name);

        // The Up item finishes the detail.
        detail.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aDetailWithoutBothExtrasClosesWithAMessage() {
        Intent intent = new Intent(app, ActivityCategoryDetail.class).putExtra(ActivityCategoryDetail.ARG_CAT_ID, 1);
        ActivityCategoryDetail detail = Robolectric.buildActivity(ActivityCategoryDetail.class, intent).setup().get();
        // Only the id is given, and a missing name alone is enough to close the screen.
        assertEquals("Category id or name is null", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theGalleryPadsItsLastRowAndOneBlankRowExceptInCategoryZeroEvenWhenLeftWhileLoading() {
        List<Images> images = galleryData(launch().getSupportFragmentManager().getFragments().get(1));
        waitFor(() -> images.size() == 16);
        // Nature's four images fill indexes 0 to 3, five blank rows fill 4 to 8, and featured
        // items begin at 9.
        assertEquals("nature4", images.get(3).Name);
        for (int i = 4; i < 9; i++)
            assertNull(images.get(i).Name);
        assertEquals("featured1", images.get(9).Name);

        Intent intent = new Intent(app, ActivityCategoryDetail.class)
                .putExtra(ActivityCategoryDetail.ARG_CAT_ID, 0).putExtra(ActivityCategoryDetail.ARG_CAT_NAME, "Featured");
        ActivityCategoryDetail detail = Robolectric.buildActivity(ActivityCategoryDetail.class, intent).setup().get();
        Fragment gallery = detail.getSupportFragmentManager().getFragments().get(0);
        List<Images> featured = galleryData(gallery);
        // Category 0 gets no extra blank row, and nature1 appears at index 2 of its eleven rows.
        waitFor(() -> featured.size() == 11);
        assertEquals("nature1", featured.get(2).Name);

        refresh(gallery);
        // A refresh is started and the fragment removed at once; the load must still reach
        // loadCompleted after the fragment is gone.
        detail.getSupportFragmentManager().beginTransaction().remove(gallery).commitNow();
        waitFor(() -> (boolean) ReflectionHelpers.getField(gallery, "loadCompleted"));
    }

    @Test
    public void galleryTapsWaitForTheLoadAndSkipBlankTilesThenOpenTheViewer() {
        Fragment gallery = launch().getSupportFragmentManager().getFragments().get(1);
        RecyclerView list = loadedList(gallery);
        waitFor(() -> galleryData(gallery).size() == 16);
        // The refresh makes the next tap land during loading. That tap, and the later tap on blank
        // child 5, must open no viewer and record no view.
        refresh(gallery);
        tap(list, list.getChildAt(1));
        waitFor(() -> (boolean) ReflectionHelpers.getField(gallery, "loadCompleted"));
        tap(list, list.getChildAt(5));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, server.count("views", "nature2"));

        tap(list, list.getChildAt(1));
        // Opening the viewer records one view of the image.
        waitFor(() -> server.count("views", "nature2") == 1);
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        ViewGroup root = (ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        ViewPager pages = (ViewPager) root.getChildAt(0);
        // The viewer's pager starts on the tapped index.
        assertEquals(1, pages.getCurrentItem());
        // The overlay's position field follows the pager, here moving from 1 to 3.
        assertEquals(1, (int) ReflectionHelpers.getField(root.getChildAt(1), "position"));
        pages.setCurrentItem(3);
        assertEquals(3, (int) ReflectionHelpers.getField(root.getChildAt(1), "position"));
    }
}
