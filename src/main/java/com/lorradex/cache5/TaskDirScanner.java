package com.lorradex.cache5;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lorradex.callback2.SdkContext;
import com.lorradex.model.DownloadInfo;
import com.lorradex.download.DownloadTaskList;
import com.lorradex.download.DownloadManager;
import com.lorradex.storage.DirectoryUtils;
import com.lorradex.meta.ClassMeta;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Task directory file scanner
 * <p>
 *   Retrieves save paths from download tasks, scans the file directories for each task,
 * and compares the actual files on disk with the task list to identify inconsistencies
 * between the task list and the file system:
 * - Tasks whose files are not on disk
 * - Files on disk without a task
 * - Temporary files belonging to a task
 */
@ClassMeta(ids = {
        0x00,
        0x01,
        0x5B,
        0x13
})
public class TaskDirScanner {

    // Maximum recursion depth when scanning a directory.
    private static final int MAX_SCAN_DEPTH = 8;

    // The upper limit on the number of files scanned in a single run. When this threshold is reached, the scan is terminated early, and the truncated flag is recorded.
    private static final int MAX_FILES_TOTAL = 1000;

    // Temporary-file suffixes stripped when matching a file to its task.
    public static final String[] SUFFIXES = {"", "", "", "", "", "", "", "", "", "", "", "", ""};

    /**
     * The main interface that scans all task directories at once.
     * 1. Retrieve all DownloadInfo from DownloadTaskList
     * 2. Group by SavePath: path → name → TaskRecord
     * 3. For each group of paths: physically scan the directory, and for each file
     * - Determine has_task by looking up the file name (or the name without a temporary suffix) among the task names
     * - Take the url/title of the matched task
     * - Append each record to the "entries" array
     * 4. Additionally, calculate the size of the parent directory (the save directory plus its siblings).
     * 5. Wrap all the data into one JSON object (including scan metadata).
     */
    public static JSONObject scan() throws Exception {
        long start = SystemClock.elapsedRealtime();
        Map<String, Map<String, TaskRecord>> path2tasks = collectTasks();
        long totalSize = 0L;
        int totalFiles = 0;
        boolean truncated = false;
        int orphanFiles = 0;
        int danglingTasks = 0;
        int tempFiles = 0;
        JSONArray dirsArr = new JSONArray();

        // Shared counter: the total number of files already traversed across all directories, enforcing the MAX_FILES_TOTAL limit across directories.
        int[] globalCounter = {0};
        for (Map.Entry<String, Map<String, TaskRecord>> e : path2tasks.entrySet()) {
            String dirPath = e.getKey();
            if (TextUtils.isEmpty(dirPath)) {
                continue;
            }
            File dir = new File(dirPath);
            // A missing save directory is still scanned: all its tasks are dangling.
            if (dir.exists() && !dir.isDirectory()) {
                continue;
            }

            DirStats stats = scanDirectory(dir, e.getValue(), globalCounter);
            totalSize += stats.totalSize;
            totalFiles += stats.fileCount;
            truncated = truncated || stats.truncated;
            orphanFiles += stats.orphanCount;
            danglingTasks += stats.danglingCount;
            tempFiles += stats.tempCount;
            dirsArr.put(stats.json);
            if (globalCounter[0] >= MAX_FILES_TOTAL) {
                truncated = true;
                break;
            }
        }

        JSONObject result = new JSONObject();
        result.put("scan_ts",           System.currentTimeMillis());
        result.put("dir_count",         dirsArr.length());
        result.put("total_size",        totalSize);
        result.put("total_size_str",    formatSize(totalSize));
        result.put("total_file_count",  totalFiles);
        result.put("truncated",         truncated ? 1 : 0);
        result.put("orphan_file_count", orphanFiles);
        result.put("dangling_task_count", danglingTasks);
        result.put("temp_file_count",   tempFiles);
        result.put("dirs",              dirsArr);

        // ====== External Storage / App Files Total Size ======
        addExternalStorageInfo(result);

        result.put("scan_cost_ms", SystemClock.elapsedRealtime() - start);

        return result;
    }

    // ===== Internal: Group Collection =====

    private static Map<String, Map<String, TaskRecord>> collectTasks() {
        Map<String, Map<String, TaskRecord>> path2tasks = new LinkedHashMap<>();
        DownloadTaskList tl = DownloadManager.getTaskList();
        if (tl == null) {
            return path2tasks;
        }
        List<DownloadInfo> list = tl.getAll();
        if (list == null) {
            return path2tasks;
        }
        for (DownloadInfo info : list) {
            if (info == null) {
                continue;
            }
            String sp = info.getSavePath();
            if (TextUtils.isEmpty(sp)) {
                continue;
            }
            Map<String, TaskRecord> nameMap = path2tasks.get(sp);
            if (nameMap == null) {
                nameMap = new LinkedHashMap<>();
                path2tasks.put(sp, nameMap);
            }
            String nm = info.getName();
            TaskRecord rec = new TaskRecord(
                    nm,
                    info.getUrl(),
                    info.getTitle());
            String key = TextUtils.isEmpty(nm) ? ("__no_name__" + info.getUrl()) : nm;
            nameMap.put(key, rec);
        }
        return path2tasks;
    }

    // ===== Internal: Directory Scanning =====

    @ClassMeta(ids = {0, 1, 91, 220})
    private static class DirStats {
        public long totalSize = 0L;
        public int  fileCount = 0;
        public boolean truncated = false;
        public int orphanCount = 0;    // on_disk=true && has_task=false
        public int danglingCount = 0;  // has_task=true && on_disk=false
        public int tempCount = 0;       // is_temp=1 files (belong to a real task + name matches a temporary suffix)
        public JSONObject json;        // upon completion, take the assembled object here directly
    }

    private static DirStats scanDirectory(File saveDir,
                                          Map<String, TaskRecord> tasks,
                                          int[] globalCounter) throws Exception {
        JSONArray entries = new JSONArray();
        /* Task names not yet matched to a file on disk; whatever remains after the walk
       is appended to the end of the entries with on_disk = 0. */
        Set<String> matchedNames = tasks == null
                ? new LinkedHashSet<String>()
                : new LinkedHashSet<>(tasks.keySet());
        DirStats stats = new DirStats();

        walkDirectory(saveDir, entries, stats, tasks, matchedNames, globalCounter, 0);

        /* append the tasks has_task=true && on_disk=false to the end:
         * size=0; size_str=""; on_disk=0; has_task=1; name / url / title of the task. */
        if (tasks != null) {
            for (String n : matchedNames) {
                TaskRecord rec = tasks.get(n);
                if (rec == null) {
                    continue;
                }
                JSONObject eo = new JSONObject();
                eo.put("name",     rec.name == null ? "" : rec.name);
                eo.put("size",     0);
                eo.put("size_str", "");
                eo.put("on_disk",  0);
                eo.put("has_task", 1);
                eo.put("url",      rec.url == null ? "" : rec.url);
                eo.put("title",    rec.title == null ? "" : rec.title);
                entries.put(eo);
                stats.danglingCount++;
            }
        }

        JSONObject dirJson = new JSONObject();
        dirJson.put("path",       saveDir.getAbsolutePath());
        dirJson.put("size",       stats.totalSize);
        dirJson.put("size_str",   formatSize(stats.totalSize));
        dirJson.put("file_count", stats.fileCount);

        // Parent directory size = size of saveDir plus everything else in the parent directory
        File parentDir = saveDir.getParentFile();
        if (parentDir != null) {
            long siblingSize = sizeExcluding(parentDir, saveDir, globalCounter, 0, stats);
            long parentTotal = stats.totalSize + siblingSize;
            dirJson.put("parent_path",     parentDir.getAbsolutePath());
            dirJson.put("parent_size",     parentTotal);
            dirJson.put("parent_size_str", formatSize(parentTotal));
        }

        dirJson.put("entries",    entries);

        stats.json = dirJson;
        return stats;
    }

    /**
     * Walks a directory, checking each file's matching logic and appending entries to entriesArr.
     *
     * matchedNames:
     *   - When has_task=true is matched: call remove(record name)
     *   - The records left after walking are dangling (has_task=true, on_disk=false)
     * stats counters:
     *   - on_disk=true && has_task=false → orphanCount + 1  (task does not exist, but the file does)
     *   - is_temp=1                            → tempCount + 1 (temporary suffix but associated with a task)
     */
    private static void walkDirectory(File dir,
                                      JSONArray entriesArr,
                                      DirStats stats,
                                      Map<String, TaskRecord> tasks,
                                      Set<String> matchedNames,
                                      int[] globalCounter,
                                      int depth) throws Exception {
        if (dir == null || depth > MAX_SCAN_DEPTH) {
            stats.truncated = true;
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child == null) {
                continue;
            }
            if (globalCounter[0] >= MAX_FILES_TOTAL) {
                stats.truncated = true;
                return;
            }
            if (child.isDirectory()) {
                walkDirectory(child, entriesArr, stats, tasks, matchedNames,
                        globalCounter, depth + 1);
                continue;
            }

            long size = child.length();
            String fileName = child.getName();
            stats.totalSize += size;
            stats.fileCount++;
            globalCounter[0]++;

            JSONObject eo = new JSONObject();
            eo.put("name",     fileName);
            eo.put("size",     size);
            eo.put("size_str", formatSize(size));
            eo.put("on_disk",  1);

            TaskRecord taskRec = (tasks == null) ? null : tasks.get(fileName);
            String matchedName = fileName;
            boolean viaStrippedName = false;
            if (taskRec == null && tasks != null) {
                String stripped = stripSuffix(fileName);
                if (stripped != null) {
                    TaskRecord r = tasks.get(stripped);
                    if (r != null) {
                        taskRec = r;
                        matchedName = stripped;
                        viaStrippedName = true;
                    }
                }
            }
            if (taskRec != null) {
                eo.put("has_task", 1);
                eo.put("url",      taskRec.url == null ? "" : taskRec.url);
                eo.put("title",    taskRec.title == null ? "" : taskRec.title);
                if (viaStrippedName) {
                    eo.put("is_temp",  1);
                    stats.tempCount++;
                }
                // Remove from dangling set with matched name (already matched even with temporary variants)
                matchedNames.remove(matchedName);
            } else {
                eo.put("has_task", 0);
                // The file exists, but no task (orphan)
                stats.orphanCount++;
            }
            entriesArr.put(eo);
        }
    }

    // Strips the first matching temporary-file suffix; returns null if none matches
    private static String stripSuffix(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        for (String s : SUFFIXES) {
            if (fileName.endsWith(s) && fileName.length() > s.length()) {
                return fileName.substring(0, fileName.length() - s.length());
            }
        }
        return null;
    }

    private static long sizeExcluding(File dir,
                                      File excludeDir,
                                      int[] globalCounter,
                                      int depth,
                                      DirStats stats) {
        if (dir == null || depth > MAX_SCAN_DEPTH) {
            if (stats != null) {
                stats.truncated = true;
            }
            return 0L;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return 0L;
        }
        long sum = 0L;
        for (File c : children) {
            if (c == null) {
                continue;
            }
            if (excludeDir != null && c.equals(excludeDir)) {
                continue;
            }
            if (globalCounter[0] >= MAX_FILES_TOTAL) {
                if (stats != null) {
                    stats.truncated = true;
                }
                return sum;
            }
            if (c.isDirectory()) {
                sum += sizeExcluding(c, null, globalCounter, depth + 1, stats);
            } else {
                sum += c.length();
                globalCounter[0]++;
            }
        }
        return sum;
    }

    // ===== Internal: External Storage / Application File Directory Size =====

    /**
     * The total size of external storage and the total size of the SDK file directory.
     * Any failure stops the collection silently; values already written stay.
     * The application-level file directory scan is limited by MAX_FILES_TOTAL and MAX_SCAN_DEPTH.
     */
    private static void addExternalStorageInfo(JSONObject result) {
        try {
            // ===== Total external storage space (StatFs directly, no file I/O) =====
            File root = Environment.getExternalStorageDirectory();
            if (root != null) {
                StatFs stat = new StatFs(root.getAbsolutePath());
                long total = stat.getTotalBytes();
                long avail = stat.getAvailableBytes();
                result.put("ext_total_size",     total);
                result.put("ext_total_size_str", formatSize(total));
                result.put("ext_avail_size",     avail);
                result.put("ext_avail_size_str", formatSize(avail));
            }

            // ===== Get the files directory size ======
            Context ctx = SdkContext.getContext();
            if (ctx == null) {
                return;
            }
            File externalFilesDir = DirectoryUtils.getExternalFilesDir(ctx, null);
            if (externalFilesDir == null) {
                return;
            }
            // App-specific Download subdirectory; may be null.
            File extDownload = DirectoryUtils.getExternalFilesDir(ctx, Environment.DIRECTORY_DOWNLOADS);

            int[] counter = {0};
            DirStats tmp = new DirStats();
            long[] accum = {0L, 0L};
            sumExternalSizes(externalFilesDir, extDownload, counter, 0, tmp, accum);

            result.put("ext_files_path",         externalFilesDir.getAbsolutePath());
            result.put("ext_files_size",         accum[0]);
            result.put("ext_files_size_str",     formatSize(accum[0]));
            result.put("ext_files_scanned_count", counter[0]);
            result.put("ext_files_truncated",    tmp.truncated ? 1 : 0);

            if (extDownload != null) {
                result.put("ext_files_download_path",         extDownload.getAbsolutePath());
                result.put("ext_files_download_size",         accum[1]);
                result.put("ext_files_download_size_str",     formatSize(accum[1]));
                result.put("ext_files_download_truncated",    tmp.truncated ? 1 : 0);
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Recursively calculates the size of externalFilesDir and downloadDir (if not null).
     * accum[0] = files byte total; accum[1] = downloads byte subtotal (only counts files under the downloadDir subtree).
     * The counter is capped at MAX_FILES_TOTAL; once the cap is reached, the scan is terminated, and stats.truncated = true is set.
     */
    private static void sumExternalSizes(File dir,
                                         File downloadDir,
                                         int[] counter,
                                         int depth,
                                         DirStats stats,
                                         long[] accum) {
        if (dir == null || depth > MAX_SCAN_DEPTH) {
            stats.truncated = true;
            return;
        }
        // If the dir itself is part of the downloadDir or deep within it, the files under it are also considered downloads subtotal.
        boolean underDownload = (downloadDir != null) && isSameOrChild(dir, downloadDir);
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child == null) {
                continue;
            }
            if (counter[0] >= MAX_FILES_TOTAL) {
                stats.truncated = true;
                return;
            }
            if (child.isDirectory()) {
                sumExternalSizes(child, downloadDir, counter, depth + 1, stats, accum);
            } else {
                long sz = child.length();
                accum[0] += sz;
                if (underDownload) {
                    accum[1] += sz;
                }
                counter[0]++;
            }
        }
    }

    // child == parent 或 child 是 parent 的子目录（用于归集 download 子树）
    private static boolean isSameOrChild(File child, File parent) {
        try {
            String cp = child.getCanonicalPath();
            String pp = parent.getCanonicalPath();
            if (cp.equals(pp)) {
                return true;
            }
            return cp.startsWith(pp + File.separator);
        } catch (Exception e) {
            String cp = child.getAbsolutePath();
            String pp = parent.getAbsolutePath();
            return cp.equals(pp) || cp.startsWith(pp + File.separator);
        }
    }

    /**
     * Formats a byte count with a 1024-based unit; returns "" for non-positive values.
     */
    private static String formatSize(long bytes) {
        if (bytes <= 0L) {
            return "";
        }
        final String[] units = {"", "", "", "", ""};
        int idx = 0;
        double v = bytes;
        while (v >= 1024.0 && idx < units.length - 1) {
            v /= 1024.0;
            idx++;
        }
        return String.format(Locale.US, "", v, units[idx]);
    }

    // ===== Internal: Value Class =====

    @ClassMeta(ids = {0, 1, 91, 226})
    private static class TaskRecord {
        public final String name;
        public final String url;
        public final String title;

        public TaskRecord(String name, String url, String title) {
            this.name = name;
            this.url = url;
            this.title = title;
        }
    }
}
