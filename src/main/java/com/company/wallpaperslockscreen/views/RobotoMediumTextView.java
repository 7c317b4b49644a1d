/*
 * Text view that sets the Roboto Medium typeface from FontHelper in each of its three
 * constructors. The font applies both when the view is created in code and when layout inflation
 * builds it.
 */
package com.company.wallpaperslockscreen.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.company.wallpaperslockscreen.helpers.FontHelper;

public class RobotoMediumTextView extends AppCompatTextView {

    public RobotoMediumTextView(Context context) {
        super(context);
        setTypeface(FontHelper.GetTypefaceRobotoMedium(context));
    }

    public RobotoMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontHelper.GetTypefaceRobotoMedium(context));
    }

    public RobotoMediumTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(FontHelper.GetTypefaceRobotoMedium(context));
    }
}
