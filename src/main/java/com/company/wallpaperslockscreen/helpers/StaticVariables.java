/*
 * Shared constants: the lock wallpaper file name, the server host address, and asset paths for
 * fonts.
 */
package com.company.wallpaperslockscreen.helpers;

public class StaticVariables {
    /**
     * Helper resolves this name inside the app's private files directory for the lock wallpaper.
     */
    public static String DefaultWallpaperFileName = "lock.jpg";
    public static String HostAdress = "http://wallpapers-host.example";

    //Region: Fonts
    public static final String RobotoRegular = "fonts/Roboto-Regular.ttf";
    public static final String RobotoLight = "fonts/Roboto-Light.ttf";
    public static final String RobotoMedium = "fonts/SanFranciscoDisplay-Medium.otf";
    public static final String RobotoThin = "fonts/Roboto-Thin.ttf";
    //Endregion


}
