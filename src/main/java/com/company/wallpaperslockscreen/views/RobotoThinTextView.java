/*
 * Text view that applies the Roboto Thin typeface from FontHelper in each constructor. Views
 * created in code and views inflated from layouts, with or without a default style, all get the
 * same font.
 */
package com.company.wallpaperslockscreen.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.company.wallpaperslockscreen.helpers.FontHelper;

public class RobotoThinTextView extends AppCompatTextView {

    public RobotoThinTextView(Context context) {
        super(context);
        setTypeface(FontHelper.GetTypefaceRobotoThin(context));
    }

    public RobotoThinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontHelper.GetTypefaceRobotoThin(context));
    }

    public RobotoThinTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(FontHelper.GetTypefaceRobotoThin(context));
    }
}
