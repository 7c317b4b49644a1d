package com.company.wallpaperslockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import org.junit.Test;

import java.util.List;

public class StartTest extends AppTest {

    @Test
    public void launchOpensThreePagesAndStartsTheLockService() {
        ActivityMain main = launch();
        assertSame(app, Helper.AppContext);
        assertTrue(SettingsHelper.GetEnableLock());

        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        assertTrue(pages.get(0) instanceof FragmentDashboard);
        assertTrue(pages.get(1) instanceof FragmentGallery);
        assertTrue(pages.get(2) instanceof FragmentCategories);
        assertEquals("Wallpapers", pager.getAdapter().getPageTitle(1));

        assertEquals(ScreenTrackerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        for (Fragment page : pages)
            assertEquals(View.GONE, page.getView().findViewById(R.id.adBanner).getVisibility());

        RecyclerView categories = pages.get(2).getView().findViewById(R.id.list);
        waitFor(() -> categories.getAdapter().getItemCount() == 4);
    }
}
