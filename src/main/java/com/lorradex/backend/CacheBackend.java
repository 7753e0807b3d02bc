package com.lorradex.backend;

import com.lorradex.cache6.CacheEntry;
import com.lorradex.cache6.Storage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The disk store behind cache6: an entry names a directory and its size limit in bytes, and
 * opening it gives a DiskStorage over that directory. One directory has one store.
 */
public class CacheBackend {

    public final Map<String, DiskStorage> stores = new HashMap<String, DiskStorage>();

    // Null when the entry has no file or the directory cannot be made. Opening an open directory
    // again keeps its store and applies the new limit.
    public synchronized Storage open(CacheEntry entry) {
        File dir = entry == null ? null : entry.getFile();
        if (dir == null) {
            return null;
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        String path = pathOf(dir);
        DiskStorage storage = stores.get(path);
        if (storage == null) {
            storage = new DiskStorage(dir, entry.getLength());
            stores.put(path, storage);
        } else {
            storage.setMaxBytes(entry.getLength());
        }
        return storage;
    }

    // Present means the entry's directory exists and holds at least one stored value.
    public boolean contains(CacheEntry entry) {
        File dir = entry == null ? null : entry.getFile();
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(DiskStorage.SUFFIX)) {
                return true;
            }
        }
        return false;
    }

    private static String pathOf(File dir) {
        try {
            return dir.getCanonicalPath();
        } catch (IOException e) {
            return dir.getAbsolutePath();
        }
    }
}
