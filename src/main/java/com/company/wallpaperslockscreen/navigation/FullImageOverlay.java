/*
 * Draws the button bar laid over the full-screen viewer and carries out its actions on the image
 * at the current position: back, share, save, and a bottom dialog to set the image as home
 * wallpaper, lock screen or both. The fragment hands it the viewer, the shared image list and each
 * new position. The buttons index imageData with position, so the list must be set before any
 * button is pressed. Setting an image applies it, reports a count with a blocking request, closes
 * the viewer, finishes the host activity unless it is the main one, and asks for an interstitial.
 */
package com.company.wallpaperslockscreen.navigation;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.company.wallpaperslockscreen.Application;
import com.company.wallpaperslockscreen.R;
import com.company.wallpaperslockscreen.data.ApiClient;
import com.company.wallpaperslockscreen.data.ApiService;
import com.company.wallpaperslockscreen.data.viewmodel.Images;
import com.company.wallpaperslockscreen.helpers.Helper;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.io.IOException;
import java.util.List;

/**
 * Inflates its own layout into itself in init, which every constructor calls.
 */
public class FullImageOverlay extends RelativeLayout {

    /**
     * Index into imageData of the image on screen. It starts at 0 and changes only through
     * setPosition.
     */
    private int position;
    private List<Images> imageData;
    /**
     * Host activity, set only by the Context and Activity constructor. It is used for the package
     * name, sharing, saving, display size and finishing.
     */
    private Activity activity;
    private ImageButton mBtnBack;
    private ImageButton mBtnShare;
    private ImageButton mBtnSave;
    private LinearLayout menuSet;

    private ImageViewer imageViewer;
    private ApiService api;

    public FullImageOverlay(Context context) {
        super(context);
        init();
    }

    /**
     * init runs before activity is assigned. This works because init only registers listeners,
     * which read activity later when clicked.
     */
    public FullImageOverlay(Context context, Activity _activity) {
        super(context);
        init();
        this.activity = _activity;
    }

    public FullImageOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FullImageOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void SetImageData(List<Images> _data) {
        imageData = _data;
    }

    public void SetImageViewer(ImageViewer _viewer) {
        imageViewer = _viewer;
    }

    public void setPosition(int _position) { position = _position; }

    /**
     * Downloads the image into the app's default wallpaper file, clears that file's cache and
     * reloads wallpaper data, then reports the lock-screen count. execute() blocks the calling
     * thread until the reply arrives, and an IOException is only printed.
     */
    private void setLockScreen() {
        Helper.SaveFileFromURL(Application.GetWallImageUri(imageData.get(position), false), Helper.GetDefaultWallpaperFileInstance());
        Helper.ClearDefaultWallpaperCache();
        Application.RefreshWallpaperData();

        try {
            api.setLockCount(imageData.get(position).Name, activity.getPackageName(), Helper.Md5(Helper.Md5(Helper.AppContext.getPackageName()) + "x")).execute();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void setWallPaper() {
        // The bitmap is fetched on the calling thread before the background task starts, so the
        // task only has to hand it to the system.
        final Bitmap imgbmp = Helper.GetBitmapFromURL(Application.GetWallImageUri(imageData.get(position), false));

        // Applying the wallpaper runs on the shared AsyncTask executor. The count request below
        // does not wait for it to finish.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // After the bitmap is set, the display size in pixels is passed as the desired
                // wallpaper dimensions.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int screenWidth = displayMetrics.widthPixels;
                int screenHeight = displayMetrics.heightPixels;

                WallpaperManager myWallpaperManager = WallpaperManager.getInstance(activity);
                try {
                    myWallpaperManager.setBitmap(imgbmp);
                    myWallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            // Blocking count report, as in setLockScreen.
            api.setWallCount(imageData.get(position).Name, activity.getPackageName(), Helper.Md5(Helper.Md5(Helper.AppContext.getPackageName()) + "x")).execute();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the API service and inflates the overlay layout with this view as parent, then binds
     * each control.
     */
    private void init() {
        api = ApiClient.getApiService();
        View view = inflate(getContext(), R.layout.full_image_overlay, this);

        mBtnBack = view.findViewById(R.id.back);
        mBtnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer is present only after SetImageViewer; until then, back does nothing.
                if (imageViewer != null) imageViewer.onDismiss();
            }
        });

        mBtnShare = view.findViewById(R.id.share);
        mBtnShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share and save use the address at the current position, then request an
                // interstitial.
                Helper.ShareWallpaper(activity, Application.GetWallImageUri(imageData.get(position), false), imageData.get(position).Name);
                ActivityMain.ShowInterstitialAdStatic();
            }
        });

        mBtnSave = view.findViewById(R.id.save);
        mBtnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.SaveWallpaper(activity, Application.GetWallImageUri(imageData.get(position), false));
                ActivityMain.ShowInterstitialAdStatic();
            }
        });

        // Tapping the set area opens a dialog offering lock screen, wallpaper, both, and cancel.
        menuSet = findViewById(R.id.preview_set);
        menuSet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.AppTheme_CustomDialog);
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View dialogView = inflater.inflate(R.layout.full_image_popup, null);
                dialogBuilder.setView(dialogView);
                final Button btnLockScreen = dialogView.findViewById(R.id.setLockScreen);
                final Button btnWallpaper = dialogView.findViewById(R.id.setWallpaper);
                final Button btnBoth = dialogView.findViewById(R.id.setBoth);
                final Button btnCancel = dialogView.findViewById(R.id.cancel);

                final AlertDialog alertDialog = dialogBuilder.create();

                // The home wallpaper is applied before the lock screen file is written.
                btnBoth.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setWallPaper();
                        setLockScreen();

                        alertDialog.dismiss();
                        if (imageViewer != null) imageViewer.onDismiss();
                        // Class simple names are compared, so the host activity is finished unless
                        // it is the main activity.
                        if (!activity.getClass().getSimpleName().equals(ActivityMain.class.getSimpleName()))
                            activity.finish();

                        ActivityMain.ShowInterstitialAdStatic();
                        Helper.ShowMessage(getContext().getString(R.string.set_both_success));
                    }
                });

                btnWallpaper.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setWallPaper();

                        alertDialog.dismiss();
                        if (imageViewer != null) imageViewer.onDismiss();
                        if (!activity.getClass().getSimpleName().equals(ActivityMain.class.getSimpleName()))
                            activity.finish();

                        ActivityMain.ShowInterstitialAdStatic();
                        Helper.ShowMessage(getContext().getString(R.string.set_wallpaper_success));
                    }
                });

                btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                // Lock screen only; the system wallpaper is left unchanged.
                btnLockScreen.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setLockScreen();

                        alertDialog.dismiss();
                        if (imageViewer != null) imageViewer.onDismiss();
                        if (!activity.getClass().getSimpleName().equals(ActivityMain.class.getSimpleName()))
                            activity.finish();

                        ActivityMain.ShowInterstitialAdStatic();
                        Helper.ShowMessage(getContext().getString(R.string.set_lock_screen_success));
                    }
                });

                // Any dismissal, including cancel or back, makes the set area visible again.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        menuSet.setVisibility(View.VISIBLE);
                    }
                });

                // Window settings: full width, anchored to the bottom with a 50-pixel offset
                // upward.
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                params.y = 50;

                alertDialog.show();
                // Attributes are applied again after show(), and the set area stays hidden while
                // the dialog is open.
                alertDialog.getWindow().setAttributes(params);
                menuSet.setVisibility(View.GONE);
            }
        });
    }
}
