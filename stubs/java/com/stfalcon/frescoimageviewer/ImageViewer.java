/*
 * Each page is built when the pager asks for it and removed when it leaves. The start position is
 * reported at build time because the page listener is added only after the pager has moved there.
 */
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Stand-in for the Fresco image viewer library, which no registry serves (stubs/, see README.md):
 * a full-screen window paging through the images, each loaded through Fresco from the formatter's
 * address, with the overlay view on top. It reports every shown position, the start included.
 */
public class ImageViewer<T> {

    public interface Formatter<T> {
        String format(T t);
    }

    public interface OnImageChangeListener {
        void onImageChange(int position);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Dialog dialog;

    private ImageViewer(final Builder<T> builder) {
        final Context context = builder.context;
        ViewPager pager = new ViewPager(context);
        pager.setPadding(builder.padding[0], builder.padding[1], builder.padding[2], builder.padding[3]);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return builder.data.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                SimpleDraweeView image = new SimpleDraweeView(context);
                // A plain drawee with fit-centre scaling, so unlike the library's viewer there is
                // no pinch zoom or swipe-to-dismiss here.
                image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                image.setImageURI(builder.formatter.format(builder.data.get(position)));
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(builder.startPosition, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (builder.imageChangeListener != null)
                    builder.imageChangeListener.onImageChange(position);
            }
        });

        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        root.addView(pager);
        if (builder.overlayView != null)
            root.addView(builder.overlayView);
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (builder.onDismissListener != null)
                    builder.onDismissListener.onDismiss();
            }
        });
        if (builder.imageChangeListener != null)
            builder.imageChangeListener.onImageChange(builder.startPosition);
    }

    /**
     * Closes the viewer; the dismiss listener hears of it.
     */
    public void onDismiss() {
        dialog.dismiss();
    }

    public static class Builder<T> {
        private final Context context;
        private final List<T> data;
        private Formatter<T> formatter;
        private int startPosition;
        private View overlayView;
        private OnImageChangeListener imageChangeListener;
        private OnDismissListener onDismissListener;
        private final int[] padding = new int[4];

        public Builder(Context context, List<T> data) {
            this.context = context;
            this.data = data;
        }

        public Builder<T> setFormatter(Formatter<T> formatter) {
            this.formatter = formatter;
            return this;
        }

        public Builder<T> setStartPosition(int position) {
            startPosition = position;
            return this;
        }

        public Builder<T> setOverlayView(View view) {
            overlayView = view;
            return this;
        }

        public Builder<T> setImageChangeListener(OnImageChangeListener listener) {
            imageChangeListener = listener;
            return this;
        }

        public Builder<T> setContainerPaddingPx(int start, int top, int end, int bottom) {
            padding[0] = start;
            padding[1] = top;
            padding[2] = end;
            padding[3] = bottom;
            return this;
        }

        public Builder<T> setOnDismissListener(OnDismissListener listener) {
            onDismissListener = listener;
            return this;
        }

        public ImageViewer<T> show() {
            ImageViewer<T> viewer = new ImageViewer<>(this);
            viewer.dialog.show();
            return viewer;
        }
    }
}
