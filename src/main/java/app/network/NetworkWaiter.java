/*
 * Holds a zero-permit semaphore that its ConnectivityHandler releases once per connectivity
 * message, and exposes the interface name that handler writes.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.concurrent.Semaphore;

public class NetworkWaiter {
    public String interfaceName;
    public ConnectivityManager connectivityManager;
    private static final String TAG = NetworkWaiter.class.getSimpleName();
    private Semaphore lock = new Semaphore(0);
    private Context context;
    private ConnectivityHandler handler;

    public NetworkWaiter(Context context) {
        this.context = context;
        this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looper.myLooper() returns the current thread's looper, so construction must happen on a
        // thread with a prepared Looper, and the handler's messages run there.
        this.handler = new ConnectivityHandler(this, Looper.myLooper(), this.context);
    }

    public void signal() {
        // Adds one permit; permits accumulate while nobody is waiting.
        this.lock.release();
    }
}
