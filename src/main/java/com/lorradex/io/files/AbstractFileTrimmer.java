package com.lorradex.io.files;

import java.io.File;
import java.util.List;

/**
 * Base of the file trimmers: holds the limits that the files left on disk must meet, at most
 * maxCount files and maxSize bytes; a limit of 0 or less does not apply.
 */
public abstract class AbstractFileTrimmer {

    public final int maxCount;
    public final int maxSize;

    public AbstractFileTrimmer(int maxCount, int maxSize) {
        this.maxCount = maxCount;
        this.maxSize = maxSize;
    }

    /**
     * Deletes files from the list until the rest meet the limits.
     *
     * @param files the candidates, in the order they may be deleted
     */
    public abstract void trimFiles(List<File> files);

    public boolean isWithinLimit(long totalSize, int totalCount) {
        return (maxCount <= 0 || totalCount <= maxCount) && (maxSize <= 0 || totalSize <= maxSize);
    }

    // After deleting file: a file that could not be deleted (or a folder, which keeps itself)
    // still counts with whatever is left of it.
    public boolean isWithinLimit(File file, long totalSize, int totalCount) {
        if (file != null && file.exists()) {
            return isWithinLimit(totalSize + sizeOf(file), totalCount + 1);
        }
        return isWithinLimit(totalSize, totalCount);
    }

    static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
