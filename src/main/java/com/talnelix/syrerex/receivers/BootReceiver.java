/*
 * Starts the firewall service through ProtocolUtil whenever it receives a broadcast while the
 * ROOTABLE setting is true; the intent's action is not checked.
 */
package com.talnelix.syrerex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrerex.util.ProtocolUtil;
import com.syrerex.util.SettingsPrefs;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SettingsPrefs.getBoolean("ROOTABLE", false)) {
            ProtocolUtil.startFirewallService(context);
        }
    }

}
