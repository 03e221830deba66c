package com.alvinex.backgrounddownload;

import java.util.ArrayList;

/**
 * Files that follow each other in one url, fetched with one ranged request from the first file's
 * from to the last file's to.
 */
class DownloadBatch
{
    ArrayList<DownloadFile> files = new ArrayList<>();

    void addFile(DownloadFile file)
    {
        files.add(file);
    }

    DownloadFile getFile(int i)
    {
        return files.get(i);
    }

    String getUrl()
    {
        return files.get(0).url;
    }

    int getFrom()
    {
        return files.get(0).from;
    }

    int getTo()
    {
        return files.get(files.size() - 1).to;
    }
}
