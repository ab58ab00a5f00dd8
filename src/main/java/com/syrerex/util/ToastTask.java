/*
 * Runnable that shows message as a long Toast using the handler's mContext; it must run on a
 * thread that has a Looper.
 */
package com.syrerex.util;

import android.widget.Toast;

class ToastTask implements Runnable {
    
    private final String message;
    final EventHandler handler;
    
    ToastTask(EventHandler handler, String message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(handler.mContext, message, Toast.LENGTH_LONG).show();
    }
}
