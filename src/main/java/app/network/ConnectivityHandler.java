/*
 * Turns connectivity broadcasts into wake-ups for a NetworkWaiter. The constructor creates a
 * NetworkConnectivityListener that posts message 1 to this handler. handleMessage reads the
 * listener's latest NetworkInfo and, while the network is connected, writes an interface name into
 * the waiter. It then releases the waiter's semaphore through signal().
 */
package app.network;

import android.content.Context;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

public class ConnectivityHandler extends Handler {
    final NetworkWaiter owner;
    private NetworkConnectivityListener listener;

    public ConnectivityHandler(NetworkWaiter owner, Looper looper, Context context) {
        super(looper);
        this.owner = owner;

        listener = new NetworkConnectivityListener(context);
        // Message code 1 is the only case handleMessage treats specially; every other code just
        // signals the waiter.
        listener.setTarget(this, 1);
        listener.startListening();
    }

    @Override
    public void handleMessage(Message msg) {
        // Both default and case 1 with a listener fall through to owner.signal(); only case 1 with
        // a null listener returns without signalling.
        switch (msg.what) {
            default:
                break;
            case 1:
                if (listener != null) {
                    NetworkInfo netInfo = listener.getNetworkInfo();
                    if (netInfo != null) {
                        String apType = netInfo.getExtraInfo();
                        NetworkInfo.State st = netInfo.getState();
                        if (st == NetworkInfo.State.CONNECTED) {
                            // An extra info of exactly "internet" yields an empty name, which
                            // differs from the null left below when no network matches.
                            if (TextUtils.equals("internet", apType)) {
                                owner.interfaceName = "";
                            } else {
                                // The interface of the network that the broadcast is about.
                                owner.interfaceName = null;
                                // Keeps the last network whose type equals the broadcast's type
                                // and that has both NetworkInfo and LinkProperties; with two
                                // matching Wi-Fi networks, the second one's interface name wins.
                                for (Network network : owner.connectivityManager.getAllNetworks()) {
                                    NetworkInfo info = owner.connectivityManager.getNetworkInfo(network);
                                    LinkProperties link = owner.connectivityManager.getLinkProperties(network);
                                    if (info != null && link != null && info.getType() == netInfo.getType()) {
                                        owner.interfaceName = link.getInterfaceName();
                                    }
                                }
                            }
                        } else if (st == NetworkInfo.State.DISCONNECTED) {
                            NetworkInfo.DetailedState detailState = netInfo.getDetailedState();
                            String reason = netInfo.getReason();

                            if (detailState == NetworkInfo.DetailedState.FAILED ||
                                    TextUtils.equals(reason, "deactivedByNetwork")) {
                                //网络异常
                            } else if (TextUtils.equals(reason, "roamingOn")) {
                                //处于漫游状态
                            }
                        }
                    }
                    break;
                }
                return;
        }
        // Runs once per handled message, so each broadcast adds one permit to the waiter's
        // semaphore.
        owner.signal();
    }
}
