/*
 * A worker service that shows or hides a tray notification for its two actions, keeping the
 * service in the foreground while the notification shows. startForeground and stopForeground are
 * looked up by reflection in onCreate. When the lookup or the call fails, the notification is
 * simply posted or cancelled through NotificationManager. txtId serves as both the text resource
 * and the notification id, so showing and hiding address the same notification.
 */
package com.talnelix.syrerex.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;

import com.syrerex.util.SettingsPrefs;

import java.lang.reflect.Method;

public class FGService extends LiveService {
    private NotificationManager mNM;
    static final String ACTION_FOREGROUND = "com.draderex.kvtool.FOREGROUND";
    static final String ACTION_BACKGROUND = "com.draderex.kvtool.BACKGROUND";
    private final Class target;
    private final int iconId;
    private final int txtId;
    private final int labelId;

    /**
     * The system creates services through a no-argument constructor, so a subclass must supply
     * these values from its own constructor.
     */
    public FGService(String name, Class target, int iconId, int txtId, int labelId) {
        super(name);
        this.target = target;
        this.iconId = iconId;
        this.txtId = txtId;
        this.labelId = labelId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Makes LiveService return START_REDELIVER_INTENT, so after the process is killed the
        // pending intent is delivered again.
        this.setIntentRedelivery(true);

        mNM = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        try {
            // getMethod also finds public methods inherited from Service; if either is missing,
            // NoSuchMethodException sets both to null.
            mStartForeground = getClass().getMethod("startForeground", mStartForegroundSignature);
            mStopForeground = getClass().getMethod("stopForeground", mStopForegroundSignature);
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            mStartForeground = mStopForeground = null;
        }
    }

    @Override
    public void onDestroy() {
        // Clears the tray first; super.onDestroy() then quits the worker looper.
        stopForegroundCompat(txtId);

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_FOREGROUND.equals(intent.getAction())) {
            // Shows the tray only when notifications are enabled in settings; the background
            // action hides it regardless.
            if (SettingsPrefs.isNotifyEnabled()) showTray();
        } else if (ACTION_BACKGROUND.equals(intent.getAction())) {
            hideTray();
        }
    }

    /**
     * Runs in the foreground through the looked-up startForeground; without it, only posts the
     * notification.
     */
    void startForegroundCompat(int id, Notification notification) {
        if (mStartForeground != null) {
            mStartForegroundArgs[0] = Integer.valueOf(id);
            mStartForegroundArgs[1] = notification;
            try {
                // A failing invoke is logged and falls through to a plain notify.
                mStartForeground.invoke(this, mStartForegroundArgs);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mNM.notify(id, notification);
    }

    void stopForegroundCompat(int id) {
        if (mStopForeground != null) {
            // true also removes the notification.
            mStopForegroundArgs[0] = Boolean.TRUE;
            try {
                mStopForeground.invoke(this, mStopForegroundArgs);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mNM.cancel(id);
    }

    /**
     * The tray notification: iconId, the txtId text and the labelId label; a tap opens target.
     */
    protected void showTray() {
        CharSequence text = getText(txtId);
        Notification notification = new Notification(iconId, text, System.currentTimeMillis());
        // Uses request code 0 and no flags; tapping the notification starts target as an activity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, target), 0);
        notification.setLatestEventInfo(this, getText(labelId), text, contentIntent);
        startForegroundCompat(txtId, notification);
    }

    protected void hideTray() {
        stopForegroundCompat(txtId);
    }

    private Method mStartForeground;
    private Method mStopForeground;
    private final Object[] mStartForegroundArgs = new Object[2];
    private final Object[] mStopForegroundArgs = new Object[1];

    private static final Class[] mStartForegroundSignature = new Class[]{
            int.class, Notification.class};
    private static final Class[] mStopForegroundSignature = new Class[]{
            boolean.class};
}
