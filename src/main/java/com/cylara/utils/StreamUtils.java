package com.cylara.utils;

import java.io.Closeable;

/**
 * Stream helpers.
 */
public class StreamUtils
{
    /**
     * Closes quietly; null is allowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
