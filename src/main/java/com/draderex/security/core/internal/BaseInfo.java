/*
 * Plain holder with public mutable fields; the settings array has room for indexes 0 to 11.
 */
package com.draderex.security.core.internal;

/**
 * Per-app state that the firewall core keeps: whether the app is a system app, and one setting per
 * event type (AppSettingDao fills 0 to 10, EventHandler asks for 9, 10 and 11).
 */
public class BaseInfo {
    public boolean systemApp;
    public int[] typeSettings = new int[12];
}
