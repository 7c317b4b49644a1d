package com.company.wallpaperslockscreen.interfaces;

/**
 * Callback for when password entry finishes; oldPass is passed through unchanged.
 */
public interface PasswordComplateListener {
    void OnpassComplate(boolean oldPass);
}
