package android.app.wallpaper;

/**
 * Android 16's class, missing from Android 15's, which Robolectric 4.18.1's ShadowWallpaperManager
 * names: without it WallpaperManager can't load under SDK 35.
 */
public final class WallpaperDescription {
}
