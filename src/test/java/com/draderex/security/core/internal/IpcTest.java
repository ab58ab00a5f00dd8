/*
 * Round-trip tests for both Binder interfaces, run under Robolectric so Parcel and Binder work on
 * the JVM. Events and Callbacks record the arguments of the last call in last, and Events returns
 * a rising counter so that each result can be tied to its call. Each proxy is wired to a real stub
 * object, so every call goes through proxy marshalling, transact, the stub's onTransact and back.
 * Intents, Notifications and byte arrays are reduced to strings so that assertEquals compares
 * their content.
 */
package com.draderex.security.core.internal;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The IPC codecs: each call through a proxy and a Binder reaches the stub's implementation with
 * its arguments intact and returns its result.
 */
@RunWith(RobolectricTestRunner.class)
public class IpcTest {

    /**
     * toUri(0) includes the action and extras, so an Intent that arrives with its extras compares
     * equal by text.
     */
    static String text(Intent i) {
        return i == null ? null : i.toUri(0);
    }

    static String text(Notification n) {
        // Only when and tickerText are compared. For example, the test notification gives
        // "1234:ticker".
        return n == null ? null : n.when + ":" + n.tickerText;
    }

    static class Events extends EventReportStub {
        List<Object> last;
        /**
         * Starts at 0x44 and rises by one per call, so a returned value equal to result - 1 can
         * only have come from the latest call.
         */
        int result = 0x44;

        private int rec(Object... args) {
            last = Arrays.asList(args);
            // Post-increment returns the current value and then advances it, which check relies
            // on.
            return result++;
        }

        public void showMessage(int s, int u, String msg) { rec(s, u, msg); }
        /**
         * The callback's binder is recorded, and the test expects it to be the Callbacks object
         * itself.
         */
        public void registerCallback(ICallback cb) { rec(cb == null ? null : cb.asBinder()); }
        public int onConnect(int s, int u, int p, String h, int port) { return rec(s, u, p, h, port); }
        /**
         * Arrays.toString gives "null" for a null array, so a null buffer can be checked as text.
         */
        public int onWrite(int s, int u, int fd, byte[] b, int o, int n) { return rec(s, u, fd, Arrays.toString(b), o, n); }
        public int onRead(int s, int u, int fd, byte[] b, int o, int n) { return rec(s, u, fd, Arrays.toString(b), o, n); }
        public int onClose(int s, int u, int fd) { return rec(s, u, fd); }
        public int onGetProvider(int s, int u, String p) { return rec(s, u, p); }
        public int onPhoneCall(int s, int u, String n) { return rec(s, u, n); }
        public int onBrowseUrl(int s, int u, Uri url) { return rec(s, u, url); }
        public int onSmsRecv(int s, int u, Intent i, boolean a) { return rec(s, u, text(i), a); }
        public int onPhoneGetInfo(int s, int u, String f) { return rec(s, u, f); }
        public int onPhoneListen(int s, int u, String f, int st) { return rec(s, u, f, st); }
        public int onGetLocation(int s, int u) { return rec(s, u); }
        public int onSmsSendData(int s, int u, int f, String n, String c, int p, byte[] d) { return rec(s, u, f, n, c, p, Arrays.toString(d)); }
        public int onSmsSendText(int s, int u, int f, String n, String c, String t) { return rec(s, u, f, n, c, t); }
        public int onSmsSendRaw(int s, int u, int f, byte[] pdu, byte[] smsc) { return rec(s, u, f, Arrays.toString(pdu), Arrays.toString(smsc)); }
        public int onNotification(int s, int u, String t, String p, int id, Notification n) { return rec(s, u, t, p, id, text(n)); }
        public int onOpenCamera(int s, int u, int c) { return rec(s, u, c); }
        public int onOpenFile(int s, int u, String f, boolean r) { return rec(s, u, f, r); }
    }

    static class Callbacks extends CallbackStub {
        List<Object> last;

        public void setActive(boolean a) { last = Arrays.<Object>asList("active", a); }
        public void setMessage(String m) { last = Arrays.<Object>asList("message", m); }
        public void setState(int s) { last = Arrays.<Object>asList("state", s); }
        public void setRange(int min, int max, int v) { last = Arrays.<Object>asList("range", min, max, v); }
        public void setFlag(int f, boolean on) { last = Arrays.<Object>asList("flag", f, on); }
        /**
         * Returning itself makes this object the binder that the proxy sends and the stub records.
         */
        public IBinder asBinder() { return this; }
    }

    /**
     * Compares the recorded arguments first, then checks that the returned int is the one rec
     * handed out for this call.
     */
    private static void check(Events stub, int result, Object... args) {
        assertEquals(Arrays.asList(args), stub.last);
        assertEquals(stub.result - 1, result);
    }

    @Test
    public void eventReportCallsArriveIntact() throws Exception {
        Events stub = new Events();
        // Building the proxy directly makes sure every call is parcelled rather than dispatched
        // straight to the stub.
        IEventReport proxy = new EventReportProxy(stub);
        byte[] data = {1, 2, 3};
        // The String extra makes the comparison cover extras as well as the action.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", "x");
        Notification n = new Notification(0, "ticker", 1234L);
        Callbacks cb = new Callbacks();

        proxy.showMessage(1, 2, "hi");
        // Void calls return nothing to compare, so only the recorded arguments are checked.
        assertEquals(Arrays.asList(1, 2, "hi"), stub.last);
        proxy.registerCallback(cb);
        assertEquals(Arrays.asList((Object) cb), stub.last);
        // A null callback must arrive as null, not as some other binder.
        proxy.registerCallback(null);
        assertEquals(Arrays.asList((Object) null), stub.last);
        check(stub, proxy.onConnect(1, 2, 6, "host", 80), 1, 2, 6, "host", 80);
        check(stub, proxy.onWrite(1, 2, 3, data, 1, 2), 1, 2, 3, "[1, 2, 3]", 1, 2);
        // A null buffer with zero offset and size shows that a null array survives the trip.
        check(stub, proxy.onRead(1, 2, 3, null, 0, 0), 1, 2, 3, "null", 0, 0);
        check(stub, proxy.onClose(1, 2, 3), 1, 2, 3);
        check(stub, proxy.onGetProvider(1, 2, "gps"), 1, 2, "gps");
        check(stub, proxy.onPhoneCall(1, 2, "10086"), 1, 2, "10086");
        // Uri is compared directly, since Uri has value equality.
        check(stub, proxy.onBrowseUrl(1, 2, Uri.parse("http://a.example/x")), 1, 2, Uri.parse("http://a.example/x"));
        // Null parcelables travel as the presence int 0 alone and must arrive as null.
        check(stub, proxy.onBrowseUrl(1, 2, null), 1, 2, null);
        check(stub, proxy.onSmsRecv(1, 2, sms, true), 1, 2, text(sms), true);
        check(stub, proxy.onSmsRecv(1, 2, null, false), 1, 2, null, false);
        check(stub, proxy.onPhoneGetInfo(1, 2, "imei"), 1, 2, "imei");
        check(stub, proxy.onPhoneListen(1, 2, "state", 5), 1, 2, "state", 5);
        check(stub, proxy.onGetLocation(1, 2), 1, 2);
        // A null serviceCenter string must arrive as null, not as an empty string.
        check(stub, proxy.onSmsSendData(1, 2, 3, "10086", null, 99, data), 1, 2, 3, "10086", null, 99, "[1, 2, 3]");
        check(stub, proxy.onSmsSendText(1, 2, 3, "10086", "sc", "text"), 1, 2, 3, "10086", "sc", "text");
        // The null smsc shows as "null" through Arrays.toString.
        check(stub, proxy.onSmsSendRaw(1, 2, 3, data, null), 1, 2, 3, "[1, 2, 3]", "null");
        check(stub, proxy.onNotification(1, 2, "tag", "pkg", 9, n), 1, 2, "tag", "pkg", 9, "1234:ticker");
        check(stub, proxy.onNotification(1, 2, null, "pkg", 9, null), 1, 2, null, "pkg", 9, null);
        check(stub, proxy.onOpenCamera(1, 2, 0), 1, 2, 0);
        check(stub, proxy.onOpenFile(1, 2, "/sdcard/a", true), 1, 2, "/sdcard/a", true);
    }

    @Test
    public void callbackCallsArriveIntact() throws Exception {
        Callbacks stub = new Callbacks();
        // asInterface on a local CallbackStub must still return a CallbackProxy, so these calls
        // are parcelled too, and this assert guards that.
        ICallback proxy = CallbackStub.asInterface(stub);
        assertTrue(proxy instanceof CallbackProxy);
        // The call order differs from the declaration order, which is harmless because each call
        // replaces last.
        proxy.setState(3);
        assertEquals(Arrays.<Object>asList("state", 3), stub.last);
        proxy.setRange(1, 9, 5);
        assertEquals(Arrays.<Object>asList("range", 1, 9, 5), stub.last);
        proxy.setFlag(2, true);
        assertEquals(Arrays.<Object>asList("flag", 2, true), stub.last);
        proxy.setMessage("m");
        assertEquals(Arrays.<Object>asList("message", "m"), stub.last);
        proxy.setActive(false);
        assertEquals(Arrays.<Object>asList("active", false), stub.last);
    }
}
