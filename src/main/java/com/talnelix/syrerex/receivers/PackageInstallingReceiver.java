/*
 * On package broadcasts, when root and monitoring are both enabled, forwards the name of any
 * package other than this app to ScanAPKInstallingService.
 */
package com.talnelix.syrerex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talnelix.syrerex.services.ScanAPKInstallingService;
import com.syrerex.util.SettingsPrefs;

public class PackageInstallingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isRoot = SettingsPrefs.getBoolean("ROOTABLE", false);
        boolean monitor = SettingsPrefs.isMonitorEnabled();
        if (!(isRoot && monitor)) {
            return;
        }
        String action = intent.getAction();
        // Drops the 8-character "package:" scheme prefix; for example, "package:com.example.app"
        // becomes "com.example.app".
        String pName = intent.getDataString().substring(8);
        if (pName.equals(context.getApplicationInfo().packageName)) {
            return;
        } else {
            Intent mintent = new Intent(context, ScanAPKInstallingService.class);
            mintent.putExtra("pkgName", pName);
            // Flags differ by action: an added package adds 0, which leaves the flags unchanged,
            // while a removed package sets bit 1; any other action sets nothing.
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                mintent.addFlags(0);
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                mintent.addFlags(1);
            }
            context.startService(mintent);

        }
    }

}
