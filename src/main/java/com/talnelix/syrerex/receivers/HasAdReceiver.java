package com.talnelix.syrerex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talnelix.syrerex.ui.MainActivity;

public class HasAdReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The "AD" action tells MainActivity that this launch came from an ad notice.
        Intent adInt = new Intent("AD");
        adInt.setClass(context, MainActivity.class);
        // A receiver's context is no activity, so the activity needs a task of its own.
        adInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(adInt);
    }

}
