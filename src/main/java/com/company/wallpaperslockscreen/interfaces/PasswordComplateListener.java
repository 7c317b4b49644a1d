package com.company.wallpaperslockscreen.interfaces;

/**
 * Callback for when password entry finishes; isRight tells whether the entered password was right.
 */
public interface PasswordComplateListener {
    void OnpassComplate(boolean isRight);
}
