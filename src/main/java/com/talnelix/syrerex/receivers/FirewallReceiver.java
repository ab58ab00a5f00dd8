/*
 * Starts FirewallSvc on any received broadcast, but only when the "str2_1" entry in the "config"
 * preferences equals "服务已开启" (service on); a missing entry defaults to off.
 */
package com.talnelix.syrerex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talnelix.syrerex.services.FirewallSvc;

public class FirewallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("str2_1", "服务已关闭");
        if ("服务已开启".equals(state))
            FirewallSvc.start(context);
    }

}
