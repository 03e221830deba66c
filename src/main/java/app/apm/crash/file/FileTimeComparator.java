/*
 * Sorts files by last-modified time in ascending order. Long.compare keeps the sign correct for
 * any pair of times.
 */
package app.apm.crash.file;

import java.io.File;
import java.util.Comparator;

/**
 * Oldest file first.
 */
public class FileTimeComparator implements Comparator<File> {

    @Override
    public int compare(File a, File b) {
        return Long.compare(a.lastModified(), b.lastModified());
    }
}
