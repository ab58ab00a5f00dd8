/*
 * A long-lived firewall service built on LiveService's worker thread. Static helpers wrap each
 * command in an intent with its own action and extras. onHandleIntent applies these commands one
 * at a time to a Monitor and an EventHandler created in onCreate. In onCreate the monitor is
 * opened with the raw cert resource, and the handler receives the saved fake-SMS setting and the
 * current network type. Binding returns the event handler's binder, and the same binder is handed
 * to the monitor when monitoring starts.
 */
package com.talnelix.syrerex.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.talnelix.syrerex.R;
import com.syrerex.util.EventHandler;
import com.draderex.security.core.Monitor;
import com.draderex.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class FirewallSvc extends LiveService {

    public static final String ACTION_START_FIREWALL = "com.draderex.security.START_FIRWALL";
    public static final String ACTION_STOP_FIREWALL = "com.draderex.security.STOP_FIRWALL";
    public static final String ACTION_UPDATE_FAKESMS = "com.draderex.security.UPDATE_FAKESMS";
    public static final String ACTION_UPDATE_NETSTATE = "com.draderex.security.UPDATE_NETSTATE";
    public static final String ACTION_UPDATE_TYPE_CONFIG = "com.draderex.security.UPDATE_TYPE_CONFIG";

    EventHandler mEventHandler;
    final BroadcastReceiver mNetReceiver = new ConnectivityReceiver(this);
    Monitor mMonitor;

    public static void start(Context context) {
        Intent i = new Intent(context, FirewallSvc.class);
        i.setAction(ACTION_START_FIREWALL);
        context.startService(i);
    }

    public static void stop(Context context) {
        Intent i = new Intent(context, FirewallSvc.class);
        i.setAction(ACTION_STOP_FIREWALL);
        context.startService(i);
    }

    /**
     * The extra keys "pkg", "type" and "option" must match the ones read in onHandleIntent.
     */
    public static void updateConfig(Context context, String pkgName, int type, int option) {
        Intent i = new Intent(context, FirewallSvc.class);
        i.setAction(ACTION_UPDATE_TYPE_CONFIG);
        i.putExtra("pkg", pkgName);
        i.putExtra("type", type);
        i.putExtra("option", option);
        context.startService(i);
    }

    public static void updateFakeSms(Context context, boolean fakeSms) {
        Intent i = new Intent(context, FirewallSvc.class);
        i.setAction(ACTION_UPDATE_FAKESMS);
        i.putExtra("fakesms", fakeSms);
        context.startService(i);
    }

    public static void updateNetType(Context context, int netType) {
        Intent i = new Intent(context, FirewallSvc.class);
        i.setAction(ACTION_UPDATE_NETSTATE);
        i.putExtra("nettype", netType);
        context.startService(i);
    }

    public FirewallSvc() {
        super("firewall");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Overrides LiveService's null binding; it works only after onCreate has created the event
        // handler.
        return mEventHandler.asBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i("myfirewall", "new Monitor");
        mMonitor = new Monitor(this);
        mEventHandler = new EventHandler(this, mMonitor);
        try {
            // A SecurityException here is only logged; setup of the event handler and the network
            // receiver still runs.
            mMonitor.open(readRaw(R.raw.cert));
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        // True only when the saved value is exactly "已开启" (on); a missing entry defaults to on.
        boolean smsFake = "已开启".equals(getSharedPreferences("config",
                Context.MODE_PRIVATE).getString("smsFake", "已开启"));

        mEventHandler.setFakeSms(smsFake);

        ConnectivityManager connService = (ConnectivityManager) getSystemService(Service.CONNECTIVITY_SERVICE);
        NetworkInfo netInf = connService.getActiveNetworkInfo();
        // With no active network, the event handler's net type is not set here.
        if (netInf != null) {
            mEventHandler.setNetType(netInf.getType());
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver before closing the monitor, then lets LiveService quit the
        // worker looper.
        unregisterReceiver(mNetReceiver);
        mMonitor.close();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (ACTION_START_FIREWALL.equals(action)) {
            // The white list passed in is always empty.
            ArrayList whiteList = new ArrayList();
            try {
                mMonitor.setWhiteList(whiteList);

                // A SecurityException from setWhiteList or startMonitor is caught and ignored
                // without logging.
                mMonitor.startMonitor("com.draderex.security.service.report",
                        mEventHandler.asBinder());

                Log.i("myfirewall", "startMonitor");
            } catch (SecurityException e) {
            }
        } else if (ACTION_STOP_FIREWALL.equals(action)) {
            mMonitor.stopMonitor();
        } else if (ACTION_UPDATE_NETSTATE.equals(action)) {
            // A missing nettype extra becomes 0.
            int netType = intent.getIntExtra("nettype", 0);
            mEventHandler.setNetType(netType);
        } else if (ACTION_UPDATE_FAKESMS.equals(action)) {
            // A missing fakesms extra means on, matching the preference default used in onCreate.
            boolean fakeSms = intent.getBooleanExtra("fakesms", true);
            mEventHandler.setFakeSms(fakeSms);
        } else if (ACTION_UPDATE_TYPE_CONFIG.equals(action)) {
            String pkgName = intent.getStringExtra("pkg");
            int type = intent.getIntExtra("type", 0);
            // A missing type defaults to 0 and a missing option to 1.
            int option = intent.getIntExtra("option", 1);

            Log.i("myfirewall", "pkg=" + pkgName + " type=" + type + " option="
                    + option);

            mEventHandler.setTypeConfig(pkgName, type, option);
        }
    }

    byte[] readRaw(int id) {
        // Reads the whole raw resource into memory through StreamUtil.copy and returns its bytes.
        InputStream ins = getResources().openRawResource(id);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        StreamUtil.copy(ins, baos);
        return baos.toByteArray();
    }

}
