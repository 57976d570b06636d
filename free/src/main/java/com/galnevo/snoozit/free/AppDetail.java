package com.galnevo.snoozit.free;

import android.graphics.drawable.Drawable;

/* Class to hold all information about all apps that can be snoozed */
public class AppDetail {
    /**
     * Shown as the row icon.
     */
    protected Drawable icon; // App icon
    protected CharSequence label; // App name (eg. for display in lists)
    /**
     * The package string is the key compared against the unchecked-apps list.
     */
    protected CharSequence name;  // App 'name', or package (eg. com.google.play)
}
