/*
 * Static helpers shared across the app, and every method that touches AppContext needs it assigned
 * first. SyncLockService reads the lock setting from SettingsHelper and starts or stops
 * ScreenTrackerService to match. The download helpers copy an HTTP response into a file, and
 * ShareWallpaper and SaveWallpaper build on them in a background task before handing the file to
 * another activity. The rest covers bitmap downsampling, Fresco cache eviction for the lock
 * wallpaper file, MD5 hex strings, toasts, vibration, sound, animations and dp/px conversion.
 */
package com.company.wallpaperslockscreen.helpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.company.wallpaperslockscreen.Application;
import com.company.wallpaperslockscreen.R;
import com.company.wallpaperslockscreen.data.viewmodel.Images;
import com.company.wallpaperslockscreen.service.ScreenTrackerService;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class Helper {

    /**
     * Shared by every method here and by SettingsHelper.GetUnlockText; it must be set before any
     * of them run or they throw NullPointerException.
     */
    public static Context AppContext;

    /**
     * Safe to call repeatedly: start does nothing if the service already runs, stop does nothing
     * if it doesn't, so a toast appears only when the state actually changes.
     */
    public static void SyncLockService() {
        if (SettingsHelper.GetEnableLock()) StartLockService();
        else StopLockService();
    }

    private static void StartLockService() {
        // The instance is used only for getClass(); the intent starts the service by class.
        ScreenTrackerService screenTrackerService = new ScreenTrackerService(AppContext);
        Intent mServiceIntent = new Intent(AppContext, screenTrackerService.getClass());
        if (IsServiceRunning(screenTrackerService.getClass()) == false) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  //Oreo and newer require a foreground service
                AppContext.startForegroundService(mServiceIntent);
            } else {
                AppContext.startService(mServiceIntent); //use Service
            }
            ShowMessage(R.string.locker_service_started);
        }
    }

    private static void StopLockService() {
        if (IsServiceRunning(ScreenTrackerService.class)) {
            Intent i = new Intent(AppContext, ScreenTrackerService.class);
            AppContext.stopService(i);
            ShowMessage(R.string.locker_service_stopped);
        }
    }

    public static void SetBackground(View view, int drawableId) {
        // View.setBackground exists only from Jelly Bean, so older devices use the deprecated
        // setter.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), drawableId));
        } else {
            view.setBackground(ContextCompat.getDrawable(view.getContext(), drawableId));
        }
    }

    public static void ShowMessage(String message) {
        Toast.makeText(AppContext, message, Toast.LENGTH_LONG).show();
    }

    public static void ShowMessage(@StringRes int messageId) {
        Toast.makeText(AppContext, messageId, Toast.LENGTH_LONG).show();
    }

    public static void ShowMessage(Exception e) {
        ShowMessage(AppContext.getString(R.string.error));
    }

    public static void ShowMessage(Throwable e) {
        ShowMessage(AppContext.getString(R.string.error));
    }

    /**
     * Copies in 4 KB chunks until read returns -1; the output is closed by try-with-resources and
     * the input in finally, so the caller's stream is closed on return; I/O errors are only
     * printed and the method returns normally either way.
     */
    public static void WriteStreamToFile(InputStream streamIn, File file) {
        try (OutputStream streamOut = new FileOutputStream(file)) {
            byte[] buffer = new byte[4 * 1024]; // or other buffer size
            int read;
            while ((read = streamIn.read(buffer)) != -1) {
                // Writes only the bytes actually read, so the final short chunk isn't padded with
                // stale buffer data.
                streamOut.write(buffer, 0, read);
            }

            streamOut.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                streamIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static Uri GetImageUri(Images image) {
        return Uri.parse(Application.GetWallImageUri(image, true));
    }

    public static Uri GetLockImageUri() {
        return Uri.parse("file://" + new File(AppContext.getFilesDir(), StaticVariables.DefaultWallpaperFileName).getAbsolutePath());
    }

    public static List<String> GetImageUrisString(List<Images> images) {
        List<String> uris = new ArrayList<>();
        for (Images item : images) {
            uris.add(Application.GetWallImageUri(item, false));
        }

        return uris;
    }

    /**
     * Blocking network call that decodes the whole response into memory; returns null on
     * IOException, and decodeStream also yields null when the body isn't a decodable image.
     */
    public static Bitmap GetBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Two-pass decode: the first pass only fills outWidth/outHeight without allocating pixels,
     * then the real decode uses the computed sample size to save memory.
     */
    public static Bitmap GetSamplaedBitmapFromFile(File file, int reqWidth, int reqHeight) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Returns 1 when both dimensions already fit. Example: 4000x3000 source, request 1080 wide by
     * 1920 high: heightRatio round(1.5625)=2, widthRatio round(3.70)=4, result 2. Expects positive
     * requested sizes.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Takes the smaller ratio so neither dimension drops far below what was requested.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    public static File GetSdCardPath(String subFolderName) {
        // Path is external storage root, then a folder named after the app, then subFolderName;
        // mkdirs also creates missing parents.
        File path = new File(Environment.getExternalStorageDirectory() + "/" + AppContext.getString(R.string.app_name) + "/", subFolderName);
        if (!path.exists()) path.mkdirs();

        return path;
    }

    public static File GetGalleryPath() {
        // Lives in the public Pictures directory so gallery apps can find saved wallpapers.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), AppContext.getString(R.string.app_name));
        if (!mediaStorageDir.exists())
            mediaStorageDir.mkdirs();

        return mediaStorageDir;
    }

    public static File GetDefaultWallpaperFileInstance() {
        return new File(AppContext.getFilesDir(), StaticVariables.DefaultWallpaperFileName);
    }

    public static void ClearDefaultWallpaperCache() {
        // Evicting by the file's URI makes Fresco reload the lock wallpaper after the file is
        // overwritten instead of serving the cached copy.
        ClearFrescoCacheItem(Uri.fromFile(GetDefaultWallpaperFileInstance()));
    }

    public static void ClearFrescoCacheItem(Uri uri) {
        // Removes the entry from the memory cache, the buffered disk cache and the main file
        // cache, using the URI string as the disk cache key.
        Fresco.getImagePipeline().evictFromMemoryCache(uri);
        Fresco.getImagePipelineFactory().getMainBufferedDiskCache().remove(new SimpleCacheKey(uri.toString()));
        Fresco.getImagePipelineFactory().getMainFileCache().remove(new SimpleCacheKey(uri.toString()));
    }

    /**
     * Returns null only when connecting or opening the stream throws; errors during the copy are
     * handled inside WriteStreamToFile, so the file is still returned then.
     */
    public static File SaveFileFromURL(String src, File file) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();

            WriteStreamToFile(input, file);
            input.close();

            connection.disconnect();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void ShareWallpaper(Activity activity, String src, String id) {
        // AsyncTask.execute runs the download and disk work on a background executor, keeping
        // network I/O off the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Named after the id in the share folder, so sharing the same wallpaper again
                // overwrites the earlier copy.
                String fileName = id + ".jpg";
                File img = new File(GetSdCardPath("share"), fileName);
                // A failed download ends the task silently with no chooser shown.
                if (SaveFileFromURL(src, img) == null) return;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpg");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(img));
                activity.startActivity(Intent.createChooser(share, "Share Image"));

            }
        });
    }

    public static void SaveWallpaper(Activity activity, String src) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // File name is the URL's last path segment plus ".jpg", e.g. a URL ending in
                // "/walls/42" saves as "42.jpg".
                String fileName = Uri.parse(src).getLastPathSegment() + ".jpg";
                File img = new File(GetGalleryPath(), fileName);
                if (SaveFileFromURL(src, img) == null) return;

                //Tell gallery that there is a new image
                addImageToGallery(activity.getContentResolver(), img);

                //Show the picture
                Intent save = new Intent(Intent.ACTION_VIEW);
                save.setDataAndType(Uri.parse("file://" + img.getAbsolutePath()), "image/*");
                activity.startActivity(save);

            }
        });
    }

    /**
     * Inserts a MediaStore row describing the file and returns the new row's URI, or null if the
     * insert fails.
     */
    public static Uri addImageToGallery(final ContentResolver cr, final File file) {

        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, Uri.parse(file.getAbsolutePath()).getLastPathSegment());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, Uri.parse(file.getAbsolutePath()).getLastPathSegment());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is stored in seconds while DATE_TAKEN is in milliseconds, hence the division
        // on one but not the other.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) // the media store refuses raw paths from Android 10 on
            values.put(MediaStore.Images.ImageColumns.DATA, file.toString());

        return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

    }

    /**
     * Returns the MD5 of the string's default-charset bytes as 32 lowercase hex characters, or ""
     * if the MD5 algorithm isn't available.
     */
    public static String Md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns the signed byte into 0–255: byte -1 becomes "ff", and
                // byte 5 becomes "5", padded below to "05" so every byte gives exactly two digits.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean IsServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) AppContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for all running services; matching is by fully qualified class
        // name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", true + "");
                return true;
            }
        }
        Log.i("isMyServiceRunning?", false + "");
        return false;
    }

    public static void ShakeView(ImageView view1, ImageView view2, ImageView view3, ImageView view4) {
        // One Animation instance is shared by all four views so they tilt in step.
        Animation shake = AnimationUtils.loadAnimation(AppContext, R.anim.tilt);
        view1.startAnimation(shake);
        view2.startAnimation(shake);
        view3.startAnimation(shake);
        view4.startAnimation(shake);
    }

    /**
     * Vibrates once for 200 milliseconds.
     */
    public static void Vibrate() {
        ((Vibrator) AppContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
    }

    public static void PlaySound(int resId) {
        MediaPlayer player = MediaPlayer.create(AppContext, resId);
        // Releasing the player when playback completes frees it without the caller keeping a
        // reference.
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    public static String getDayInWeek(int day) {
        // day is 1-based: 1 gives the first entry of the dayOfWeek array; values outside 1..array
        // length throw ArrayIndexOutOfBoundsException.
        return AppContext.getResources().getStringArray(R.array.dayOfWeek)[day - 1];
    }

    public static String getMonthName(int index) {
        // index is 1-based like getDayInWeek: 1 gives the first entry of the months array.
        return AppContext.getResources().getStringArray(R.array.months)[index - 1];
    }

    public static int dpToPx(int dp) {
        // Uses the system display density and truncates, e.g. 10 dp at density 2.625 is 26.25,
        // returned as 26.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(int px) {
        // Truncates as well, e.g. 100 px at density 2.625 is 38.09, returned as 38.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }
}
