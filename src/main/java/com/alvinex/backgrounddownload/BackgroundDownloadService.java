/*
 * Downloads a list of byte ranges into local files as an Android service. Binding starts a
 * background thread that reads the list file, totals the sizes, sorts the ranges and merges ranges
 * of one URL that follow each other into batches. Up to maxTaskCount HttpDownloader workers each
 * take a batch through the synchronized download method. When a worker finishes it reports through
 * onDownloadDone and takes the next batch, until every batch is counted and the service stops
 * itself. Workers report bytes through onDownload, which updates the running total, a
 * once-a-second speed and the progress notification, whose builder, manager and shown flag are
 * static and so outlive one service instance.
 */
package com.alvinex.backgrounddownload;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class BackgroundDownloadService extends Service implements Runnable
{
    /**
     * Intent extra key whose value is the path of the list file that startDownload reads.
     */
    static final String DOWNLOAD_FILES_PATH = "downloadFilesPath";

    private static final long KB = 1024;
    private static final long MB = 1024 * KB;
    private static final String CHANNEL_ID = "BackgroundDownload";
    private static final String CHANNEL_NAME = "BackgroundDownload";
    private static final int NOTIFICATION_ID = 614;
    /**
     * Upper bound on workers; each worker holds a 4 MB read buffer, so eight take 32 MB.
     */
    static int maxTaskCount = 8;
    /**
     * Given to each worker per batch: with 4, a batch may be restarted four times and the fifth
     * failure ends it; a negative value never ends it.
     */
    static int retryCount = 4;
    static int retryIntervalMS = 100;
    /**
     * Notification titles, read when the builder is made and again when the last batch is counted.
     */
    static String downloadingText = "Downloading...";
    static String downloadCompletedText = "Download completed";
    static String downloadFailedText = "Download Failed";

    ServiceBinder m_Binder = new ServiceBinder();
    private String m_DownloadFilesPath;
    private ArrayList<DownloadBatch> m_Batches = new ArrayList<>();
    private HttpDownloader[] m_Tasks;
    /**
     * Batches finished so far, failed or not; -1 until the worker thread has decided whether there
     * is work, so isDone stays false in between.
     */
    private int m_DownloadedTask;
    /**
     * Index of the next batch to hand out, changed only under the service lock.
     */
    private int m_NextTask;
    /**
     * Sum of every range's full length, bytes already on disk included.
     */
    private long m_TotalBytes;
    private long m_DownloadedBytes;
    private String m_TotalBytesStr;
    private String m_DownloadSpeedStr;
    /**
     * Baseline that the once-a-second speed figure is measured from.
     */
    private long m_LastDownloadedBytes;
    private long m_LastDownloadMillis;
    /**
     * Last error reported; a later failing batch overwrites an earlier one.
     */
    private String m_Error;
    /**
     * Checked before each step and in each callback; once set, no further work is started or
     * counted.
     */
    boolean stopped = false;
    private static NotificationManager m_NotificationManager;
    private static Notification.Builder m_NotificationBuilder;
    private static boolean m_NotificationShow;

    @Override
    public IBinder onBind(Intent intent)
    {
        // The job starts on bind itself; the binder is returned at once while the work goes on in
        // another thread.
        startDownload(intent);
        return m_Binder;
    }

    private static String toMB(long dwSize)
    {
        // Example: 1572864 bytes gives "1.50MB".
        return String.format("%.2fMB", ((dwSize * 1.0) / MB));
    }

    boolean isDone()
    {
        // Also true when run sets the counter to 0 with no batches, which covers an unreadable or
        // empty list and a list with nothing left to fetch.
        return m_DownloadedTask == m_Batches.size();
    }

    boolean isError()
    {
        return m_Error != null && !m_Error.isEmpty();
    }

    String getError()
    {
        return m_Error;
    }

    long getDownloadedBytes()
    {
        return m_DownloadedBytes;
    }

    private void startDownload(Intent intent)
    {
        if (stopped)
        {
            return;
        }
        m_DownloadFilesPath = intent.getStringExtra(DOWNLOAD_FILES_PATH);
        m_Batches.clear();
        m_DownloadedTask = -1;
        m_DownloadedBytes = 0;
        m_TotalBytes = 0;
        m_Error = null;

        // The service itself is the Runnable, so reading the list and batching happen off the
        // calling thread.
        new Thread(this).start();
    }

    @Override
    public void run()
    {
        if (stopped)
        {
            return;
        }
        List<DownloadFile> files = initFiles();
        // A null list means an error, no ranges, or nothing left; a counter of 0 with no batches
        // makes isDone true, so callers see the job as finished.
        if (files == null)
        {
            m_DownloadedTask = 0;
            return;
        }
        if (stopped)
        {
            return;
        }
        initBatches(files);

        if (stopped)
        {
            return;
        }

        initTasks();

        // Each worker gets its first batch here; later batches are handed out from onDownloadDone.
        for (int i = 0; i < m_Tasks.length; i++)
        {
            if (stopped)
            {
                return;
            }
            download(m_Tasks[i]);
        }
    }

    /**
     * Reads the list file, turning each line after the first two into a DownloadFile, then deletes
     * the list file, sums the sizes and sorts the ranges.
     */
    private List<DownloadFile> initFiles()
    {
        List<DownloadFile> files;
        try
        {
            files = new ArrayList<>();

            File downloadFiles = new File(m_DownloadFilesPath);
            try (Scanner sc = new Scanner(downloadFiles))
            {
                // The first two lines are not ranges; a file with fewer lines makes nextLine
                // throw, and the catch records the error.
                sc.nextLine();
                sc.nextLine();
                while (sc.hasNext())
                {
                    String line = sc.nextLine();
                    files.add(new DownloadFile(line));
                }
            }

            downloadFiles.delete();
        }
        catch (Exception e)
        {
            Log.e(CHANNEL_ID, e.getMessage(), e);
            m_Error = e.getMessage();
            return null;
        }

        int fileCount = files.size();
        if (fileCount == 0)
        {
            return null;
        }

        long downloadedBytes = 0;
        for (int i = 0; i < fileCount; i++)
        {
            DownloadFile file = files.get(i);
            // from has been advanced past the currentSize bytes already on disk, so from -
            // currentSize is the range start. Example: to 999, from 400, currentSize 400 counts
            // 1000 bytes, 400 of them done.
            m_TotalBytes += file.to - (file.from - file.currentSize) + 1;
            downloadedBytes += file.currentSize;
        }
        m_DownloadedBytes = downloadedBytes;
        // Every byte is already on disk, so there is nothing to fetch.
        if (m_TotalBytes == m_DownloadedBytes)
        {
            return null;
        }
        m_TotalBytesStr = toMB(m_TotalBytes);

        // Ordering by URL then start puts ranges of one URL next to each other so initBatches can
        // merge neighbours.
        files.sort((a, b)->
        {
            int i = String.CASE_INSENSITIVE_ORDER.compare(a.url, b.url);
            if (i == 0)
            {
                i = Integer.compare(a.from, b.from);
            }
            return i;
        });
        return files;
    }

    /**
     * Closes a batch whenever the next range is not the same URL starting one byte after this
     * range ends. Example: a[0-99], a[100-199], b[0-49] give two batches. Ranges with from above
     * to are already complete and are left out. The list must not be empty, which initFiles
     * ensures.
     */
    private void initBatches(List<DownloadFile> files)
    {
        int fileCount = files.size();

        DownloadBatch batch = new DownloadBatch();
        // The loop stops one short because each step looks at i + 1; the last range is handled
        // after it.
        for (int i = 0, count = fileCount - 1; i < count; i++)
        {
            DownloadFile file = files.get(i);
            if (file.from > file.to)
            {
                continue;
            }
            batch.addFile(file);

            DownloadFile nextFile = files.get(i + 1);
            // URLs are compared exactly here, although the sort ignored case.
            if (!(file.url.equals(nextFile.url) && file.to + 1 == nextFile.from))
            {
                m_Batches.add(batch);
                batch = new DownloadBatch();
            }
        }
        DownloadFile file = files.get(fileCount - 1);
        if (file.from <= file.to)
        {
            batch.addFile(file);
        }
        if (batch.files.size() > 0)
        {
            m_Batches.add(batch);
        }
    }

    /**
     * Writes a numbered listing of the batches and their files with ranges to Batches.md in the
     * app's external downloads folder, replacing any older one; errors are only logged.
     */
    void SaveBatches()
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < m_Batches.size(); )
        {
            DownloadBatch batch = m_Batches.get(i);
            sb.append(++i).append(". ").append(batch.getUrl())
                    .append("[").append(batch.getFrom()).append("-").append(batch.getTo()).append("]\n");
            for (int j = 0; j < batch.files.size(); )
            {
                DownloadFile file = batch.getFile(j);
                sb.append("    ").append(++j).append(". ").append(file.path).append("[").append(file.from).append("-").append(file.to).append("]\n");
            }
        }

        try
        {
            String path = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/Batches.md";
            File f = new File(path);
            if (f.exists())
            {
                f.delete();
            }
            try (FileOutputStream stream = new FileOutputStream(path))
            {
                stream.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        catch (Exception e)
        {
            Log.e(CHANNEL_ID, e.getMessage());
        }
    }

    private void initTasks()
    {
        // No more workers than batches, since a worker with no batch to take would sit idle.
        int count = Math.min(m_Batches.size(), maxTaskCount);
        // Published once every worker is made: the status poll reads them.
        HttpDownloader[] tasks = new HttpDownloader[count];
        for (int i = 0; i < count; i++)
        {
            tasks[i] = new HttpDownloader(this);
        }
        m_Tasks = tasks;
        m_DownloadedTask = 0;
        m_NextTask = 0;
        m_LastDownloadedBytes = m_DownloadedBytes;
        m_LastDownloadMillis = System.currentTimeMillis();
        m_DownloadSpeedStr = "0KB";
    }

    /**
     * Synchronized so two workers finishing at once never take the same index; with no batches
     * left the worker is given none and stays idle.
     */
    private synchronized void download(HttpDownloader task)
    {
        if (m_NextTask >= m_Batches.size())
        {
            return;
        }

        int i = m_NextTask++;
        task.start(m_Batches.get(i));
    }

    /**
     * Called on worker threads with the bytes just read; len is negative when a worker discards a
     * file before a retry.
     */
    void onDownload(HttpDownloader httpDownloader, int len)
    {
        if (stopped)
        {
            return;
        }
        synchronized (this)
        {
            m_DownloadedBytes += len;
            long t = System.currentTimeMillis();
            long dt = t - m_LastDownloadMillis;
            // The speed is refreshed at most once a second over the elapsed span. Example: 3145728
            // more bytes in 1500 ms gives 2097152 B/s, shown as 2048KB/S.
            if (dt >= 1000)
            {
                long speed = (m_DownloadedBytes - m_LastDownloadedBytes) * 1000 / dt;
                m_LastDownloadedBytes = m_DownloadedBytes;
                m_LastDownloadMillis = t;
                m_DownloadSpeedStr = String.format("%dKB/S", speed / KB);
            }
            // The notification is redrawn on every read, not only when the speed changes.
            showNotification(false);
        }
    }

    /**
     * Counts the worker's batch as finished whether it failed or not, keeps its error and hands
     * the same worker the next batch. When the last batch is counted, the final notification is
     * shown, m_Tasks is cleared so the status poll reports nothing running, and the service stops
     * itself.
     */
    void onDownloadDone(HttpDownloader httpDownloader)
    {
        if (stopped)
        {
            return;
        }
        synchronized (this)
        {
            if (httpDownloader.isError())
            {
                m_Error = httpDownloader.getError();
            }
            m_DownloadedTask += 1;
            download(httpDownloader);
            if (isDone())
            {
                showNotification(false);
                m_Tasks = null;
                stopSelf();
            }
        }
    }

    /**
     * Gives the pause flag, finished over total batches, then one status block per worker.
     */
    String getDownloadStatus()
    {
        // Read once: the last worker's end sets m_Tasks to null.
        HttpDownloader[] tasks = m_Tasks;
        if (tasks == null)
        {
            return "not downloading";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Paused:").append(BackgroundDownload.isPaused()).append("\nTasks:").append(m_DownloadedTask).append('/').append(m_Batches.size());
        for (int i = 0; i < tasks.length; i++)
        {
            HttpDownloader task = tasks[i];
            sb.append('\n');
            task.getStatus(sb);
        }
        return sb.toString();
    }

    /**
     * A builder is made only from Android O on; below that it stays null, showNotification does
     * nothing and the service never enters the foreground. An existing builder is reused. Tapping
     * the notification brings the given activity's class to the front.
     */
    void initNotification(Activity activity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            createMessageNotificationChannel();
            if (m_NotificationBuilder == null)
            {
                m_NotificationBuilder = new Notification.Builder(this, CHANNEL_ID);
                ApplicationInfo appInfo = this.getApplicationInfo();
                m_NotificationBuilder.setSmallIcon(appInfo.icon);
                m_NotificationBuilder.setContentTitle(downloadingText);
                m_NotificationBuilder.setOngoing(true);
                m_NotificationBuilder.setAutoCancel(true);

                Intent intent = new Intent(this, activity.getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // From Android S on a PendingIntent must state its mutability, so FLAG_IMMUTABLE
                // is added there.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                        intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
                m_NotificationBuilder.setContentIntent(pendingIntent);
            }
        }
        showNotification(true);
    }

    /**
     * Fills the builder from the current counters; forService true puts the service in the
     * foreground, otherwise the shown notification is updated.
     */
    private void showNotification(boolean forService)
    {
        if (m_NotificationBuilder == null)
        {
            return;
        }
        String downloadedStr = toMB(m_DownloadedBytes);
        if (isDone())
        {
            m_DownloadSpeedStr = "0KB";
            m_NotificationBuilder.setContentTitle(isError() ? downloadFailedText : downloadCompletedText);
        }
        if (m_TotalBytes > 0)
        {
            m_NotificationBuilder.setContentText(String.format("%s %s/%s", m_DownloadSpeedStr, downloadedStr, m_TotalBytesStr));
            // Progress is in thousandths: 256 MB of 1024 MB gives 250.
            int progress = (int) (m_DownloadedBytes * 1000 / m_TotalBytes);
            m_NotificationBuilder.setProgress(1000, progress, false);
        }
        else
        {
            m_NotificationBuilder.setContentText(String.format("%s %s", m_DownloadSpeedStr, downloadedStr));
        }

        if (!m_NotificationShow)
        {
            m_NotificationShow = true;
        }
        Notification notification = m_NotificationBuilder.build();
        if (forService)
        {
            // From Q on the data-sync type is passed when its permission is held; if that call
            // throws, the call without a type is tried.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                if (checkSelfPermission("android.permission.FOREGROUND_SERVICE_DATA_SYNC") == PackageManager.PERMISSION_GRANTED)
                {
                    try
                    {
                        startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                    }
                    catch (Exception ignored)
                    {
                        startForeground(NOTIFICATION_ID, notification);
                    }
                }
                else
                {
                    startForeground(NOTIFICATION_ID, notification);
                }
            }
            else
            {
                startForeground(NOTIFICATION_ID, notification);
            }
        }
        else
        {
            m_NotificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Static, so it works without a service instance; clearing the builder makes the next
     * initNotification build a new one.
     */
    static void cancelNotification()
    {
        if (m_NotificationManager != null)
        {
            if (m_NotificationShow)
            {
                m_NotificationManager.cancel(NOTIFICATION_ID);
                m_NotificationShow = false;
            }
            m_NotificationBuilder = null;
        }
    }

    /**
     * The cached manager is the guard, so the channel is created once per process.
     */
    private void createMessageNotificationChannel()
    {
        if (m_NotificationManager != null)
        {
            return;
        }
        m_NotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

            // 关闭通道的提示音
            channel.setSound(null, null);
            // 创造出通道
            m_NotificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Lets a bound client reach the service object itself and call its methods.
     */
    class ServiceBinder extends Binder
    {
        public BackgroundDownloadService getService()
        {
            return BackgroundDownloadService.this;
        }
    }
}
