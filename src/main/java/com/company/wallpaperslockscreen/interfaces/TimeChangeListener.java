/*
 * Declares one no-argument callback, OnTimeChange, for implementers to receive a notification.
 */
package com.company.wallpaperslockscreen.interfaces;

public interface TimeChangeListener {
    void OnTimeChange();
}
