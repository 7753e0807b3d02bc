/*
 * Keeps cache6 values as files in one directory. fileOf maps each key to a file, and only files
 * ending in ".c6" count as entries for size, count, clear and trimming. The used map keeps file
 * names in access order; trimTo removes files this instance never touched first, oldest
 * modification time first, then the used ones in access order. putBytes, getBytes, openStream,
 * remove, clear and setLimit hold the instance lock, while exists, getCount and getSize read the
 * directory without it.
 */
package com.lorradex.backend;

import com.lorradex.cache6.Storage;
import com.lorradex.hls.HexDigest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Values kept as files in one directory, one file per key (the key's MD5 in hex). Reads and
 * writes mark an entry as used, and a write past the size limit evicts the least recently used
 * entries.
 */
public class DiskStorage implements Storage {

    /**
     * The ".tmp" side files of writes end in ".c6.tmp", so entries() skips them.
     */
    public static final String SUFFIX = ".c6";

    public final File directory;
    // A limit of 0 or less holds any size.
    public volatile long maxBytes;
    // File names in order of use, least recent first.
    public final LinkedHashMap<String, Boolean> used = new LinkedHashMap<String, Boolean>(16, 0.75f, true);

    /**
     * Files already present are not read here; they take part in eviction only through their
     * modification times in usageOrder.
     */
    public DiskStorage(File directory, long maxBytes) {
        this.directory = directory;
        this.maxBytes = maxBytes;
    }

    /**
     * Takes effect at the next put or setLimit and trims nothing on its own.
     */
    public void setMaxBytes(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public File getDirectory() {
        return directory;
    }

    // A value larger than the whole limit is refused. The new value never evicts itself.
    @Override
    public synchronized boolean putBytes(String key, byte[] value) {
        if (key == null || value == null) {
            return false;
        }
        // The volatile field is read once, so one write checks and trims against a single limit.
        long limit = maxBytes;
        // With a limit of 1000, a 1001-byte value is refused and a 1000-byte value is accepted.
        if (limit > 0 && value.length > limit) {
            return false;
        }
        File target = fileOf(key);
        // Writing to a side file first means a write that fails leaves the target file as it was.
        File temp = new File(directory, target.getName() + ".tmp");
        FileOutputStream out = null;
        try {
            directory.mkdirs();
            out = new FileOutputStream(temp);
            out.write(value);
            out.close();
            out = null;
            // File.renameTo may not replace an existing file, so the old file is deleted first;
            // between the delete and the rename the key reads as absent.
            if (target.exists() && !target.delete()) {
                return false;
            }
            if (!temp.renameTo(target)) {
                return false;
            }
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            // After a successful rename the temp file no longer exists, so this only cleans up
            // after a failure.
            temp.delete();
        }
        // The new file becomes the most recent entry, and passing it as keep stops trimTo from
        // deleting it.
        touch(target);
        if (limit > 0) {
            trimTo(limit, target);
        }
        return true;
    }

    @Override
    public boolean putString(String key, String value) {
        return value != null && putBytes(key, value.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public synchronized byte[] getBytes(String key) {
        if (key == null) {
            return null;
        }
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            // Marked as used only after a complete read, so a failed read leaves the order
            // unchanged.
            touch(file);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public String getString(String key) {
        byte[] bytes = getBytes(key);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    // The caller closes the stream.
    @Override
    public synchronized InputStream openStream(String key) {
        if (key == null) {
            return null;
        }
        File file = fileOf(key);
        try {
            InputStream in = new FileInputStream(file);
            touch(file);
            return in;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public boolean exists(String key) {
        return key != null && fileOf(key).isFile();
    }

    @Override
    public synchronized boolean remove(String key) {
        if (key == null) {
            return false;
        }
        // The name leaves the use order even when the delete fails.
        used.remove(fileOf(key).getName());
        return fileOf(key).delete();
    }

    @Override
    public synchronized void clear() {
        for (File file : entries()) {
            file.delete();
        }
        used.clear();
    }

    // Trims the store to that fraction of its size limit, least recently used first: 0.5 of a
    // 1000-byte limit keeps at most 500 bytes and 0 empties it. Without a limit only 0 removes.
    @Override
    public synchronized void setLimit(double limit) {
        // With maxBytes 1000, a limit of 0.5 trims to 500 and a negative limit is clamped to 0.
        // With no limit, any positive fraction maps to Long.MAX_VALUE, so nothing is removed.
        long bytes = maxBytes > 0 ? (long) (limit * maxBytes) : (limit <= 0 ? 0 : Long.MAX_VALUE);
        trimTo(Math.max(0, bytes), null);
    }

    @Override
    public int getCount() {
        return entries().size();
    }

    @Override
    public long getSize() {
        long size = 0;
        for (File file : entries()) {
            size += file.length();
        }
        return size;
    }

    private void trimTo(long limit, File keep) {
        // The size is listed once and then reduced as files go, so the directory is not read
        // again.
        long size = getSize();
        for (File file : usageOrder()) {
            if (size <= limit) {
                break;
            }
            if (file.equals(keep)) {
                continue;
            }
            long length = file.length();
            // A file that cannot be deleted stays counted, and the loop moves on to the next one.
            if (file.delete()) {
                size -= length;
                used.remove(file.getName());
            }
        }
    }

    // Entries used through this store come last, in order of use; the others go first, oldest
    // file first.
    private List<File> usageOrder() {
        List<File> files = entries();
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        List<File> ordered = new ArrayList<File>();
        for (File file : files) {
            // Used files are left out here and appended afterwards in access order; names whose
            // files have vanished are dropped.
            if (!used.containsKey(file.getName())) {
                ordered.add(file);
            }
        }
        for (String name : used.keySet()) {
            File file = new File(directory, name);
            if (file.isFile()) {
                ordered.add(file);
            }
        }
        return ordered;
    }

    private List<File> entries() {
        List<File> result = new ArrayList<File>();
        // listFiles gives null for a missing or unreadable directory, which yields no entries.
        File[] files = directory.listFiles();
        if (files == null) {
            return result;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(SUFFIX)) {
                result.add(file);
            }
        }
        return result;
    }

    private void touch(File file) {
        // Because the map is access-ordered, putting an existing name moves it to the end.
        used.put(file.getName(), Boolean.TRUE);
    }

    private File fileOf(String key) {
        // Every key-based method goes through this mapping, so the key itself is never stored and
        // entries cannot be listed back as keys.
        return new File(directory, HexDigest.md5(key) + SUFFIX);
    }
}
