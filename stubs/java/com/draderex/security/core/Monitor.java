/*
 * Keeps every setting the app passes in as a public field for tests to read. getApp answers with
 * the first package the package manager gives for the uid, and open and startMonitor always throw
 * SecurityException.
 */
package com.draderex.security.core;

import android.content.Context;
import android.os.IBinder;

import com.draderex.security.core.internal.ICallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the front of the root-level security core, a privileged program of the device that
 * cannot be had or rebuilt here. It keeps what the app hands it as the core's state, answers
 * getApp from the package manager, and refuses the core's licence check: open() never accepts a
 * certificate, so startMonitor() never starts.
 */
public class Monitor {

    private final Context mContext;
    public boolean monitoring;
    public ArrayList whiteList;
    public ICallback callback;
    public int netType = -1;
    public final Map<String, Boolean> trust = new HashMap<String, Boolean>();
    /** Per package, event type to option. */
    public final Map<String, Map<Integer, Integer>> typeConfig = new HashMap<String, Map<Integer, Integer>>();

    /**
     * The core's process-wide setup; the stand-in needs none.
     */
    public static void init(Context context) {
    }

    public Monitor(Context context) {
        mContext = context;
    }

    /**
     * The core's licence check on its certificate. This stand-in holds no key and refuses all.
     */
    public void open(byte[] cert) {
        throw new SecurityException("security core: certificate refused");
    }

    public void close() {
        monitoring = false;
    }

    public void setWhiteList(ArrayList list) {
        whiteList = list;
    }

    /**
     * Refused while the core is not open, which with this stand-in is always.
     */
    public void startMonitor(String name, IBinder binder) {
        throw new SecurityException("security core: not open");
    }

    public void stopMonitor() {
        monitoring = false;
    }

    /**
     * The package that owns uid, or "" when none does.
     */
    public String getApp(int pid, int uid) {
        String[] packages = mContext.getPackageManager().getPackagesForUid(uid);
        return packages != null && packages.length > 0 ? packages[0] : "";
    }

    public void registerCallback(ICallback cb) {
        callback = cb;
    }

    public void setNetType(int type) {
        netType = type;
    }

    public void setTrust(String app, boolean trusted) {
        trust.put(app, trusted);
    }

    public void setTypeConfig(String app, int type, int conf) {
        Map<Integer, Integer> config = typeConfig.get(app);
        if (config == null) {
            config = new HashMap<Integer, Integer>();
            typeConfig.put(app, config);
        }
        config.put(type, conf);
    }
}
