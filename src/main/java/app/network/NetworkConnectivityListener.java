/*
 * Registers a ConnectivityReceiver for connectivity-change broadcasts and holds the state that
 * receiver writes through package-private fields. Callers set a target handler and message code
 * first, then start listening.
 */
package app.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Handler;

public class NetworkConnectivityListener {
    /**
     * The handler and message code that the receiver posts to on every accepted broadcast.
     */
    Handler target;
    NetworkInfo networkInfo;
    NetworkInfo otherNetworkInfo;
    boolean listening; // 是否正在监听
    boolean failover;  // 是否为故障转移
    String reason;     // 连接状态 原因
    int what;

    ConnectionState state = ConnectionState.UNKNOWN;
    private Context context;
    /**
     * Built with this listener as its owner, so the receiver writes straight into these fields.
     */
    private ConnectivityReceiver receiver = new ConnectivityReceiver(this);

    public NetworkConnectivityListener(Context context) {
        this.context = context;
    }


    public synchronized void startListening() {
        // The listening flag makes repeated calls register the receiver only once; synchronized
        // stops two concurrent callers from both registering it.
        if (!this.listening) {
            IntentFilter intentFilter = new IntentFilter();
            // This string is the same action as ConnectivityManager.CONNECTIVITY_ACTION.
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            this.context.registerReceiver(this.receiver, intentFilter);
            this.listening = true;
        }
    }

    public void setTarget(Handler target, int what) {
        this.target = target;
        this.what = what;
    }


    public NetworkInfo getNetworkInfo() {
        return networkInfo;
    }
}
