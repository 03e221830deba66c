/*
 * Downloads one batch at a time, a run of byte ranges of one URL that follow each other and land
 * in separate files, with a single ranged HTTP request on its own thread. The stream is cut at
 * each file's end, and each file is hashed with MD5 over its whole content plus its name and
 * checked before the next one opens. Failures go through restart, which sleeps, starts a fresh
 * thread and resumes where the batch stood until the retry count runs out. Bytes read and the end
 * of a batch are reported to the service, which may call start again with a further batch.
 */
package com.alvinex.backgrounddownload;

import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpDownloader implements Runnable
{
    private static final String CHECK_MD5_FAILED = "check MD5 failed";
    private BackgroundDownloadService m_Service;
    private Thread m_Thread;
    private DownloadBatch m_Batch;
    /**
     * Bytes of the batch taken from the stream, counted from the batch's start offset.
     */
    private int m_CurrentSize;
    private int m_CurrentFile;
    /**
     * One 4 MB buffer serves both reading the stream and rehashing files already on disk.
     */
    private byte[] m_Buffer;
    private MD5 m_MD5;
    private int m_LeftRetryCount;
    private String m_Error;

    HttpDownloader(BackgroundDownloadService service)
    {
        this.m_Service = service;
        this.m_Buffer = new byte[4 * 1024 * 1024];
    }

    boolean isError()
    {
        return m_Error != null && !m_Error.isEmpty();
    }

    String getError()
    {
        return m_Error;
    }

    /**
     * Resets position and retry budget for a new batch; the MD5 object is kept across batches.
     */
    void start(DownloadBatch batch)
    {
        this.m_Batch = batch;
        m_LeftRetryCount = BackgroundDownloadService.retryCount;
        m_CurrentFile = 0;
        m_CurrentSize = 0;
        startThread();
    }

    void startThread()
    {
        m_Thread = new Thread(this);
        m_Thread.setName("BackgroundDownload.HttpDownloader");
        m_Thread.start();
    }

    /**
     * When releaseFile is set, the current file is deleted, with the part it held before this run,
     * and fetched again from its first byte: m_CurrentSize is rewound to that file's start within
     * the batch, and the deleted bytes are taken off the service's count.
     */
    private void restart(String err, boolean releaseFile)
    {
        if (releaseFile)
        {
            DownloadFile file = m_Batch.getFile(m_CurrentFile);
            new File(file.path).delete();
            int s = m_CurrentSize + file.currentSize;
            file.from -= file.currentSize;
            file.currentSize = 0;
            m_CurrentSize = file.from - m_Batch.getFrom();
            if (s != m_CurrentSize)
            {
                m_Service.onDownload(this, m_CurrentSize - s);
            }
        }
        // Example with retryCount 4: the count goes 3, 2, 1, 0 on four retries and to -1 on the
        // fifth failure, which ends the batch with err. A count already below zero is never
        // decremented, so retries go on.
        if (m_LeftRetryCount >= 0 && --m_LeftRetryCount < 0)
        {
            m_Error = err;
            setDone();
            return;
        }
        try
        {
            // The sleep and the new thread start run on the failing worker thread, which ends
            // right after.
            Thread.sleep(BackgroundDownloadService.retryIntervalMS);
        }
        catch (Exception e)
        {
            m_Error = e.getMessage();
            setDone();
            return;
        }
        startThread();
    }

    private boolean isPaused()
    {
        return BackgroundDownload.isPaused();
    }

    @Override
    public void run()
    {
        InputStream inputStream = null;
        RandomAccessFile file = null;
        try
        {
            // Returning here or at the later stopped check skips setDone, so a stopped worker
            // never reports back.
            if (m_Service.stopped)
            {
                return;
            }
            waitPaused();
            // Resumes at the batch's start plus what earlier runs of this batch consumed.
            inputStream = GetInputStream(m_Batch.getUrl(), m_Batch.getFrom() + m_CurrentSize, m_Batch.getTo());
            if (m_MD5 == null)
            {
                m_MD5 = new MD5();
            }
            file = openFile();
            // Runs while a file is open; file becomes null once the batch's last file is full.
            while (file != null)
            {
                if (m_Service.stopped)
                {
                    return;
                }
                waitPaused();
                int len = inputStream.read(m_Buffer, 0, m_Buffer.length);
                if (len == -1)
                {
                    break;
                }
                // Bytes still missing from the current file. Example: batch start 1000, file
                // ending at 1499 and 200 bytes consumed gives 300.
                int fileSize = m_Batch.getFile(m_CurrentFile).to - m_Batch.getFrom() + 1 - m_CurrentSize;
                int i = 0;
                for (; ; )
                {
                    // The read reaches this file's end: exactly the bytes that complete it are
                    // written and hashed before the check.
                    if (len - i >= fileSize)
                    {
                        file.write(m_Buffer, i, fileSize);
                        m_MD5.update(m_Buffer, i, fileSize);

                        file.close();
                        // A mismatch deletes the file and retries from its first byte.
                        if (!checkMD5())
                        {
                            inputStream.close();
                            inputStream = null;
                            restart(CHECK_MD5_FAILED, true);
                            return;
                        }

                        i += fileSize;
                        if (++m_CurrentFile < m_Batch.files.size())
                        {
                            file = openFile();
                            DownloadFile nextFile = m_Batch.getFile(m_CurrentFile);
                            // The next file is filled from its start, and m_CurrentSize still
                            // holds the offset from before this read, so the file's whole length
                            // is used.
                            fileSize = nextFile.to - nextFile.from + 1;
                            continue;
                        }
                        else
                        {
                            file = null;
                        }
                    }
                    break;
                }

                // The rest of the read goes into the open file; bytes past the batch's last file
                // are dropped.
                if (i < len)
                {
                    if (file != null)
                    {
                        file.write(m_Buffer, i, len - i);
                        m_MD5.update(m_Buffer, i, len - i);
                    }
                }

                m_CurrentSize += len;
                m_Service.onDownload(this, len);
            }
            // The stream ended before the last file was full; the file is released and the batch
            // retried whatever the hash check returns.
            if (file != null)
            {
                file.close();
                file = null;
                if (!checkMD5())
                {
                    inputStream.close();
                    inputStream = null;
                }
                restart(CHECK_MD5_FAILED, true);
                return;
            }
            inputStream.close();
            inputStream = null;
        }
        catch (Exception e)
        {
            // Other failures keep what is on disk and retry from the current position without
            // releasing the file.
            Log.e("BackgroundDownload", e.getMessage(), e);
            restart(e.getMessage(), false);
            return;
        }
        finally
        {
            try
            {
                if (file != null)
                {
                    file.close();
                }
                if (inputStream != null)
                {
                    inputStream.close();
                }
            }
            catch (Exception ignored)
            {
            }
        }
        setDone();
    }

    private void setDone()
    {
        m_Service.onDownloadDone(this);
    }

    /**
     * Polls every 10 ms; an interrupt throws into run's catch and is treated as a retry.
     */
    private void waitPaused() throws Exception
    {
        while (isPaused())
        {
            Thread.sleep(10);
        }
    }

    /**
     * Bytes already in the file are read back into a fresh hash, which leaves the file pointer at
     * the end so new writes continue after them.
     */
    private RandomAccessFile openFile() throws Exception
    {
        String path = m_Batch.getFile(m_CurrentFile).path;
        CreateDirForFile(path);
        RandomAccessFile file = new RandomAccessFile(path, "rw");
        int remaining = (int) file.length();
        m_MD5.reset();
        while (remaining > 0)
        {
            int len = file.read(m_Buffer, 0, m_Buffer.length);
            if (len > 0)
            {
                m_MD5.update(m_Buffer, 0, len);
                remaining -= len;
            }
        }
        return file;
    }

    private static void CreateDirForFile(String file)
    {
        // A path without '/' needs no directory.
        int i = file.lastIndexOf('/');
        if (i == -1)
            return;
        String dir = file.substring(0, i);
        new File(dir).mkdirs();
    }

    private static InputStream GetInputStream(String url, int from, int to) throws Exception
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // A negative end asks for everything from from on; with from also 0 no Range header is
        // sent.
        if (to < 0)
        {
            if (from > 0)
            {
                conn.setRequestProperty("RANGE", String.format("bytes=%d-", from));
            }
        }
        else
        {
            conn.setRequestProperty("RANGE", String.format("bytes=%d-%d", from, to));
        }
        // A read that stalls five seconds throws and goes to the retry path.
        conn.setReadTimeout(5 * 1000);
        InputStream in = conn.getInputStream();
        // A server that ignores the Range answers 200 with the whole body: the bytes before from
        // are skipped.
        if (from > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK)
        {
            new DataInputStream(in).skipBytes(from);
        }
        return in;
    }

    /**
     * The expected hash is MD5 of the content followed by the name in UTF-8; reading the digest
     * also resets the hash.
     */
    private boolean checkMD5()
    {
        DownloadFile file = m_Batch.getFile(m_CurrentFile);
        m_MD5.update(file.name);
        String md5 = m_MD5.toHexString();
        if (!md5.equals(file.hash))
        {
            Log.e("BackgroundDownload", String.format("CheckMD5 Failed %s:%s", md5, file.hash));
            return false;
        }
        return true;
    }

    /**
     * Appends the file index, consumed over total batch bytes, and the thread state, or null
     * before any thread was started.
     */
    void getStatus(StringBuilder sb)
    {
        sb.append("File:").append(m_CurrentFile).append('\n')
                .append("Size:").append(m_CurrentSize).append('/').append(m_Batch == null ? 0 : m_Batch.getTo() - m_Batch.getFrom() + 1).append('\n')
                .append("Thread:");
        if (m_Thread == null)
        {
            sb.append("null");
        }
        else
        {
            sb.append(m_Thread.getState());
        }
    }
}
