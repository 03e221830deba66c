package com.cylara.utils;

/**
 * Process helpers.
 */
public class ProcessUtils
{
    /**
     * The pid of a running process, or -1 where it cannot be known.
     */
    public static int getPid(Process process) {
        try {
            return (int) process.pid();
        } catch (Exception e) {
            return -1;
        }
    }
}
