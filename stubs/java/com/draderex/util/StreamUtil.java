package com.draderex.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * REPLACEMENT for the security core's stream utility: copies a stream to its end.
 */
public class StreamUtil {

    public static void copy(InputStream in, OutputStream out) {
        byte[] buffer = new byte[4096];
        int count;
        try {
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
