/*
 * Copies each connectivity broadcast's extras into the shared fields of its
 * NetworkConnectivityListener, then posts the listener's configured message to its target handler.
 * The listener must have a target set before a broadcast arrives, because sendMessage is called on
 * that target directly.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;
import android.util.Log;

class ConnectivityReceiver extends BroadcastReceiver {
    final NetworkConnectivityListener owner;

    ConnectivityReceiver(NetworkConnectivityListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Acts only while the listener is listening; any other action, or a listener that is not
        // listening, only logs a warning.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) && owner.listening) {
            // A missing EXTRA_NO_CONNECTIVITY counts as connected, because the default is false.
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (noConnectivity) {
                owner.state = ConnectionState.NOT_CONNECTED;
            } else {
                owner.state = ConnectionState.CONNECTED;
            }

            owner.networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            owner.otherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
            owner.reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
            owner.failover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
            // When otherNetworkInfo is null the log shows "[none]"; otherwise it shows that info
            // followed by the noConn flag.
            Log.d("NetworkConnectivityListener", new StringBuilder().append("onReceive(): mNetworkInfo=").append(owner.networkInfo).append(" mOtherNetworkInfo = ").append(owner.otherNetworkInfo == null ? "[none]" : new StringBuilder().append(owner.otherNetworkInfo).append(" noConn=").append(noConnectivity).toString()).append(" mState=").append(owner.state.toString()).toString());
            // The message carries no data; the handler reads the fresh values back from the
            // listener's fields.
            Message msg = Message.obtain(owner.target, owner.what);
            owner.target.sendMessage(msg);
        } else {
            Log.w("NetworkConnectivityListener", "onReceived() called with " + owner.state.toString() + " and " + intent);
        }
    }
}
