package com.company.wallpaperslockscreen;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.company.wallpaperslockscreen.data.viewmodel.Images;
import com.company.wallpaperslockscreen.helpers.Helper;
import com.company.wallpaperslockscreen.helpers.SettingsHelper;
import com.company.wallpaperslockscreen.helpers.StaticVariables;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import java.io.File;

/**
 * Sets the shared context and settings every class reads, starts Fresco and keeps the lock
 * wallpaper (and its blurred copy for the passcode page) loaded.
 */
public class Application extends android.app.Application {
    private static Bitmap wallpaper;
    private static Bitmap wallpaperBlur;

    @Override
    public void onCreate() {
        super.onCreate();
        Helper.AppContext = getApplicationContext();
        SettingsHelper.SharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Java memory and transcoder: the image pipeline then needs none of its native libraries.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build());
        RefreshWallpaperData();
    }

    /**
     * The image's address on the server; its last path segment is the image's name.
     */
    public static String GetWallImageUri(Images image, boolean thumb) {
        return StaticVariables.HostAdress + (thumb ? "/thumbs/" : "/images/") + image.Name;
    }

    /**
     * Reloads the lock wallpaper file, sampled to the screen. Without a file both are null and the
     * lock shows its plain background.
     */
    public static void RefreshWallpaperData() {
        File file = Helper.GetDefaultWallpaperFileInstance();
        DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
        wallpaper = file.exists() ? Helper.GetSamplaedBitmapFromFile(file, screen.widthPixels, screen.heightPixels) : null;
        wallpaperBlur = wallpaper == null ? null : Blur(wallpaper);
    }

    // Shrinking to a sixteenth and scaling back up with filtering smears the detail away.
    private static Bitmap Blur(Bitmap image) {
        Bitmap small = Bitmap.createScaledBitmap(image, Math.max(1, image.getWidth() / 16), Math.max(1, image.getHeight() / 16), true);
        return Bitmap.createScaledBitmap(small, image.getWidth(), image.getHeight(), true);
    }

    public static Bitmap GetWallpaper() {
        return wallpaper;
    }

    public static Bitmap GetWallpaperBlur() {
        return wallpaperBlur;
    }
}
