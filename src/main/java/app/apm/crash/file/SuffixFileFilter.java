/*
 * Used to list crash files of chosen kinds: it accepts only regular files whose names end with one
 * of the given suffixes.
 */
package app.apm.crash.file;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files whose name ends with one of the suffixes.
 */
public class SuffixFileFilter implements FileFilter {

    private final String[] suffixes;

    public SuffixFileFilter(String[] suffixes) {
        this.suffixes = suffixes;
    }

    @Override
    public boolean accept(File file) {
        // A folder is refused even when its name ends with a suffix.
        if (!file.isFile()) {
            return false;
        }
        // An empty suffix array accepts nothing, but an empty string among the suffixes matches
        // every file.
        for (String suffix : suffixes) {
            if (file.getName().endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
