/*
 * At process start, initialises ProtocolUtil and then Monitor with the application, before
 * activities, services or receivers are created.
 */
package com.talnelix.syrerex;

import android.app.Application;

import com.syrerex.util.ProtocolUtil;
import com.draderex.security.core.Monitor;

public class AdsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ProtocolUtil.init(this);
        Monitor.init(this);
    }



}
