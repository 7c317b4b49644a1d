package com.company.wallpaperslockscreen.data.viewmodel;

/**
 * A wallpaper category as the server lists it.
 */
public class Category {
    public int Id;
    public String Name;
}
