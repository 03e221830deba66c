package com.cylara.utils;

import java.io.Closeable;

/**
 * Stream helpers.
 */
public class StreamSdkT
{
    /**
     * Closes quietly; null is allowed.
     */
    public static void StreamSdkQ(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
