/*
 * Mutable holder for one app's display data and UI state; selected and checked start false, status
 * starts at -1 and tag starts null.
 */
package com.syrerex.util;

import android.graphics.drawable.Drawable;

import com.draderex.security.core.internal.BaseInfo;

public class AppEntry extends BaseInfo {
    public String packageName;
    public String label;
    public Drawable icon;
    public boolean selected = false;
    public boolean checked = false;
    public int status = -1;
    public Object tag = null;
}
