/*
 * Wraps native encrypt and decrypt routines from the "Encrypt" library; the one-argument forms
 * pass false together with the context from ProtocolUtil.getApplication().
 */
package com.talnelix.syrerex.encrypt;

import android.content.Context;

import com.syrerex.util.ProtocolUtil;

public class EncryptUtil {
    static {
        // Runs when the class is first used; a missing library raises UnsatisfiedLinkError at that
        // point.
        System.loadLibrary("Encrypt");
    }

    public static byte[] decrypt(byte[] input) {
        return decrypt(input, false, ProtocolUtil.getApplication());
    }

    public static native byte[] decrypt(byte[] input, boolean flag, Context context);

    public static byte[] encrypt(byte[] input) {
        return encrypt(input, false, ProtocolUtil.getApplication());
    }

    public static native byte[] encrypt(byte[] input, boolean flag, Context context);

}
