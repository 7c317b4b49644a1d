/*
 * Hosts FragmentPassword for the request type passed as the ARG_REQ_TYPE extra; without that extra
 * it shows a message and finishes. When the fragment reports completion, the activity sets result
 * code 1000, plays the unlock sound only for a correct entry, and finishes. The navigation bar is
 * hidden on its window.
 */
package com.company.wallpaperslockscreen.navigation.lockscreen;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.company.wallpaperslockscreen.R;
import com.company.wallpaperslockscreen.helpers.Helper;
import com.company.wallpaperslockscreen.interfaces.PasswordComplateListener;

public class ActivityPassword extends AppCompatActivity implements PasswordComplateListener {
    public static final String ARG_REQ_TYPE = "req-type";
    private FrameLayout mContainer;
    private int reqType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        mContainer = findViewById(R.id.container);
        Bundle bundle = getIntent().getExtras();
        // The extra must be present, since getInt would otherwise fall back to 0.
        if (bundle != null && bundle.containsKey(ARG_REQ_TYPE)) {
            reqType = bundle.getInt(ARG_REQ_TYPE);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Replace the fragment
            ft.replace(R.id.container, FragmentPassword.newInstance(reqType));
            ft.commit();
        } else {
            Helper.ShowMessage("Request type is null");
            finish();
        }

        // Only above Honeycomb and below KitKat is navigation hidden without the immersive flag.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override   public void OnpassComplate(boolean isRight) {
        // The same code 1000 is set for right and wrong entries, so a caller cannot tell them
        // apart from the code alone.
        setResult(1000);
        if(isRight) {
            Helper.PlaySound(R.raw.unlock);
        }
        finish();
    }
}
