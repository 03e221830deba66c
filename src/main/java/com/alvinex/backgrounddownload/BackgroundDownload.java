/*
 * Static facade that starts, stops and queries a bound download service from an activity. start
 * first calls stop, then asks for any missing notification and foreground-service permissions,
 * registers lifecycle callbacks once, and binds the service with the files path as an extra. The
 * Connection puts the service instance into the shared static m_Service, and every query reads
 * through it, returning a fixed default while it is null. The lifecycle callbacks post a
 * notification when an activity pauses mid-download and remove it again when an activity resumes
 * or is destroyed.
 */
package com.alvinex.backgrounddownload;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class BackgroundDownload
{

    /**
     * Set only by Connection.onServiceConnected and cleared by stop; each query treats null as
     * nothing running.
     */
    static BackgroundDownloadService m_Service;
    static Connection m_Connection;
    /**
     * Created and registered on the first start only, so later start calls reuse the same
     * instance.
     */
    static Callbacks m_Callbacks;
    static boolean m_Paused;

    public static boolean isPaused()
    {
        return m_Paused;
    }

    public static void setPaused(boolean paused)
    {
        m_Paused = paused;
    }

    public static boolean isDone()
    {
        // Stays false from start until the asynchronous connection arrives.
        return m_Service != null && m_Service.isDone();
    }

    public static String getError()
    {
        return m_Service != null ? m_Service.getError() : null;
    }

    public static boolean isError()
    {
        String err = getError();
        // A null error and an empty error both count as no error.
        return err != null && !err.isEmpty();
    }

    public static long getDownloadedBytes()
    {
        return m_Service != null ? m_Service.getDownloadedBytes() : 0;
    }

    public static void setNotificationText(String downloading, String completed, String failed)
    {
        // These are static fields of the service class, so the texts are shared by every service
        // instance.
        BackgroundDownloadService.downloadingText = downloading;
        BackgroundDownloadService.downloadCompletedText = completed;
        BackgroundDownloadService.downloadFailedText = failed;
    }

    public static void setDownloadConfig(int maxTaskCount, int retryCount, int retryIntervalMS)
    {
        BackgroundDownloadService.maxTaskCount = maxTaskCount;
        BackgroundDownloadService.retryCount = retryCount;
        BackgroundDownloadService.retryIntervalMS = retryIntervalMS;
    }

    public static String getDownloadStatus() {
        return m_Service != null
                ? m_Service.getDownloadStatus()
                : "not downloading";
    }

    static void requestPermission(Activity activity)
    {
        ArrayList<String> permission = new ArrayList<String>();
        // Each permission is added only when the device API level has it and it is not yet
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            if (activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED)
            {
                permission.add("android.permission.POST_NOTIFICATIONS");
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            if (activity.checkSelfPermission("android.permission.FOREGROUND_SERVICE_DATA_SYNC") != PackageManager.PERMISSION_GRANTED)
            {
                permission.add("android.permission.FOREGROUND_SERVICE_DATA_SYNC");
            }
        }

        // requestPermissions is called only when at least one permission is missing; the
        // activity's result callback receives the fixed request code.
        if (permission.size() > 0)
        {
            String[] result = new String[permission.size()];
            permission.toArray(result);
            activity.requestPermissions(result, 860614);
        }
    }

    public static void start(Activity activity, String downloadFilesPath)
    {
        // Releases an earlier binding and flags an unfinished download as stopped before a new
        // binding is made.
        stop(activity);

        requestPermission(activity);

        if (m_Callbacks == null)
        {
            m_Callbacks = new Callbacks();
            activity.getApplication().registerActivityLifecycleCallbacks(m_Callbacks);
        }
        Intent intent = new Intent(activity, BackgroundDownloadService.class);
        intent.putExtra(BackgroundDownloadService.DOWNLOAD_FILES_PATH, downloadFilesPath);
        // A fresh Connection starts in state 0 for each start.
        m_Connection = new Connection();
        // BIND_AUTO_CREATE creates the service if needed; m_Service stays null until
        // onServiceConnected runs later.
        activity.bindService(intent, m_Connection, Context.BIND_AUTO_CREATE);
    }

    public static void stop(Activity activity)
    {
        if (m_Service != null)
        {
            // Only a download that is not done is flagged stopped; a finished one is left as is.
            if (!m_Service.isDone())
            {
                m_Service.stopped = true;
            }
            m_Service = null;
        }
        if (m_Connection != null)
        {
            // Unbinding is skipped once the connection has reported a disconnect.
            if (m_Connection.state != 2)
            {
                activity.unbindService(m_Connection);
            }
            m_Connection = null;
        }
    }

    static class Connection implements ServiceConnection
    {

        /**
         * 0 means bound but not yet connected, 1 connected, 2 disconnected; only the value 2 is
         * checked, in stop.
         */
        int state = 0;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // Assumes the binder returned by the service is its ServiceBinder.
            m_Service = ((BackgroundDownloadService.ServiceBinder) service).getService();
            state = 1;
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // m_Service is not cleared here, so queries keep reading the old instance until stop
            // runs.
            state = 2;
        }
    }

    static class Callbacks implements Application.ActivityLifecycleCallbacks
    {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {
        }

        @Override
        public void onActivityStarted(Activity activity)
        {
        }

        @Override
        public void onActivityResumed(Activity activity)
        {
            cancelNotification();
        }

        @Override
        public void onActivityPaused(Activity activity)
        {
            // Posting happens under the service lock, so it cannot interleave with
            // cancelNotification.
            if (m_Service != null && !m_Service.isDone())
            {
                synchronized (m_Service)
                {
                    m_Service.initNotification(activity);
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity)
        {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {
        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {
            cancelNotification();
        }

        /**
         * With a connected service, the foreground state and the notification are removed under
         * the same lock; without one, only the static notification is cancelled.
         */
        void cancelNotification()
        {
            if (m_Service != null)
            {
                synchronized (m_Service)
                {
                    // Also drops the foreground notification.
                    m_Service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
                    BackgroundDownloadService.cancelNotification();
                }
            }
            else
            {
                BackgroundDownloadService.cancelNotification();
            }
        }
    }
}
