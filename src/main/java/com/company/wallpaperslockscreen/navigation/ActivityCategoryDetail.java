/*
 * Shows the gallery for one category. onCreate reads a category id and name from the launching
 * intent, puts the name in the action bar title, and places a FragmentGallery for that id into the
 * container. If either extra is missing, it shows a message and closes at once.
 */
package com.company.wallpaperslockscreen.navigation;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.company.wallpaperslockscreen.R;
import com.company.wallpaperslockscreen.helpers.Helper;

public class ActivityCategoryDetail extends AppCompatActivity {
    /**
     * Callers such as FragmentCategories must set both keys, or onCreate rejects the intent.
     */
    public static final String ARG_CAT_ID = "cat-id";
    public static final String ARG_CAT_NAME = "cat-name";
    private FrameLayout mContainer;
    private int categoryId;
    private String categoryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mContainer = findViewById(R.id.container);

        Bundle extras = getIntent().getExtras();
        // Both keys must be present. An intent carrying only one of them is handled the same as
        // one with no extras.
        if (extras != null && extras.containsKey(ARG_CAT_ID) && extras.containsKey(ARG_CAT_NAME)) {
            categoryId = extras.getInt(ARG_CAT_ID);
            categoryName = extras.getString(ARG_CAT_NAME);
            getSupportActionBar().setTitle(categoryName);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, FragmentGallery.newInstance(categoryId));
            ft.commit();
        } else {
            Helper.ShowMessage("Category id or name is null");
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes this activity, which returns to whichever screen launched it,
        // rather than navigating to a declared parent.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
