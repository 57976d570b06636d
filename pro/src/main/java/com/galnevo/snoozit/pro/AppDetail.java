/*
 * Holds one launcher entry's label, package name and icon for listing.
 */
package com.galnevo.snoozit.pro;

import android.graphics.drawable.Drawable;

public class AppDetail {

    protected CharSequence label;
    protected CharSequence name;
    protected Drawable icon;

}
