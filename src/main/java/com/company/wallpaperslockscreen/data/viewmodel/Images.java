package com.company.wallpaperslockscreen.data.viewmodel;

/**
 * A wallpaper on the server, known by its name. A padding tile in the gallery has no name.
 */
public class Images {
    public String Name;
}
