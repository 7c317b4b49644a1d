/*
 * A blank pager page that returns the view handed to it, or inflates fragment_empty when it was
 * made without one.
 */
package com.company.wallpaperslockscreen.navigation.lockscreen;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.company.wallpaperslockscreen.R;

public class FragmentEmpty extends Fragment {
    View view;
    public static FragmentEmpty newInstance() {
        return new FragmentEmpty();
    }

    public static FragmentEmpty newInstance(View view) {
        return new FragmentEmpty(view);
    }
    public FragmentEmpty() {
    }

    @SuppressLint("ValidFragment")
    public FragmentEmpty(View view){
        this.view = view;
    }

    @Nullable   @Override  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflates the page only when no prebuilt view was given, so either factory yields a view.
        if(view == null) {
            view = inflater.inflate(R.layout.fragment_empty, container, false);
        }
        return view;
    }
}
