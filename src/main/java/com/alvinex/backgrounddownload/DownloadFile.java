package com.alvinex.backgrounddownload;

import java.io.File;

/**
 * One line of the list file: url|from|to|path|name|hash. from..to is the file's byte range in url
 * (to inclusive), path where it is saved, and hash the MD5 of its bytes followed by name. The bytes
 * that path already holds are currentSize, and from moves past them, so a complete file ends with
 * from > to and a partial one resumes.
 */
class DownloadFile
{
    String url;
    String path;
    String name;
    String hash;
    int from;
    int to;
    int currentSize;

    DownloadFile(String line)
    {
        String[] fields = line.split("\\|", -1);
        url = fields[0];
        from = Integer.parseInt(fields[1]);
        to = Integer.parseInt(fields[2]);
        path = fields[3];
        name = fields[4];
        hash = fields[5];
        currentSize = (int) new File(path).length();
        from += currentSize;
    }
}
