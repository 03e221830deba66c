/*
 * Prints messages as "tag: msg", info to standard output and errors to standard error.
 */
package com.cylara.utils;

/**
 * Logging to the standard streams.
 */
public class Log
{
    public static void info(String tag, String msg) {
        System.out.println(tag + ": " + msg);
    }

    public static void error(String tag, String msg) {
        System.err.println(tag + ": " + msg);
    }
}
