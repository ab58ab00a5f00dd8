/*
 * Runs start requests off the main thread: onCreate starts a HandlerThread named after the
 * service. Each start becomes a message holding the start id and intent, sent to a ServiceHandler
 * on that thread's looper. Subclasses supply onHandleIntent.
 */
package com.talnelix.syrerex.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

public abstract class LiveService extends Service {
    private final String mName;
    private volatile ServiceHandler mServiceHandler;
    private volatile Looper mServiceLooper;
    private boolean mRedelivery;

    protected abstract void onHandleIntent(Intent intent);

    public LiveService(String name) {
        mName = name;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("svc-" + mName);

        thread.start();

        // getLooper() waits until the started thread has a looper, so start() must come first.
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(this, mServiceLooper);
    }

    public void setIntentRedelivery(boolean enabled) {
        mRedelivery = enabled;
    }

    @Override
    public void onDestroy() {
        // quit() discards messages still queued, so unprocessed intents are dropped.
        mServiceLooper.quit();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // With redelivery on, the system restarts the service after a kill and resends the intent;
        // otherwise START_NOT_STICKY applies.
        return mRedelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    public void runOnUiThread(Runnable runnable) {
        // Creates a new main-looper handler on each call; the runnable runs later on the UI
        // thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }
}
