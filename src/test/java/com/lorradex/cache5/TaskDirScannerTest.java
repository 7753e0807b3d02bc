/*
 * Robolectric tests for three helpers: TaskDirScanner.scan, FileUtils.zipDirectory and GzipUtils.
 * scan compares the tasks in DownloadManager's task list with the files in each task's folder and
 * reports counts and per-folder entries as JSON. The write helper builds the test folders under
 * the app's files directory.
 */
package com.lorradex.cache5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorradex.callback2.SdkContext;
import com.lorradex.download.DownloadManager;
import com.lorradex.model.DownloadInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class TaskDirScannerTest {

    // The download folder holds a task's file and an orphan, and one task has no file; another
    // task's folder was deleted.
    @Test
    public void scanComparesTasksWithTheFilesOnDisk() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        File dir = new File(SdkContext.getContext().getFilesDir(), "downloads/apps");
        write(new File(dir, "game.apk"), 10);
        write(new File(dir, "orphan.tmp"), 5);
        // sibling.bin lies in the parent folder, outside every task folder, so it counts only
        // toward parent_size.
        write(new File(dir.getParentFile(), "sibling.bin"), 7);
        DownloadManager.getTaskList().add(new DownloadInfo("http://h/game", "Game", dir.getPath(), "game.apk"));
        DownloadManager.getTaskList().add(new DownloadInfo("http://h/gone", "Gone", dir.getPath(), "gone.apk"));
        // This folder is never created, so it is a second scanned folder whose task has no file.
        File deleted = new File(dir.getParentFile(), "deleted");
        DownloadManager.getTaskList().add(new DownloadInfo("http://h/lost", "Lost", deleted.getPath(), "lost.apk"));

        JSONObject result = TaskDirScanner.scan();

        // The folders are apps and deleted. The files are game.apk (10 bytes) and orphan.tmp (5
        // bytes), 15 in all. orphan.tmp has no task, and gone.apk and lost.apk are tasks without
        // files.
        assertEquals(2, result.getInt("dir_count"));
        assertEquals(2, result.getInt("total_file_count"));
        assertEquals(15, result.getLong("total_size"));
        assertEquals(1, result.getInt("orphan_file_count"));
        assertEquals(2, result.getInt("dangling_task_count"));
        assertEquals(0, result.getInt("truncated"));
        JSONObject dirJson = result.getJSONArray("dirs").getJSONObject(0);
        // 15 bytes in apps plus the 7-byte sibling.bin in their shared parent.
        assertEquals(22, dirJson.getLong("parent_size"));
        JSONArray entries = dirJson.getJSONArray("entries");
        assertEquals(3, entries.length());
        JSONObject last = entries.getJSONObject(2);
        assertEquals("gone.apk", last.getString("name"));
        assertEquals(0, last.getInt("on_disk"));
        assertEquals("Gone", last.getString("title"));
        // The two files on disk come first in either order, so each is checked by name; the entry
        // for the task without a file comes after them.
        for (int i = 0; i < 2; i++) {
            JSONObject entry = entries.getJSONObject(i);
            assertEquals(entry.getString("name").equals("game.apk") ? 1 : 0, entry.getInt("has_task"));
        }
        JSONObject lost = result.getJSONArray("dirs").getJSONObject(1).getJSONArray("entries").getJSONObject(0);
        assertEquals("lost.apk", lost.getString("name"));
        assertEquals(0, lost.getInt("on_disk"));
    }

    // A zipped folder keeps what its subfolders hold, under their relative paths.
    @Test
    public void zipKeepsTheFilesOfSubfolders() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logs");
        write(new File(dir, "top.log"), 3);
        write(new File(dir, "day1/nested.log"), 4);

        File zip = FileUtils.zipDirectory(dir, "logs.zip");

        // Entry names are relative to the zipped folder, with a slash before the subfolder's file.
        try (ZipFile archive = new ZipFile(zip)) {
            assertEquals(3, archive.getEntry("top.log").getSize());
            assertEquals(4, archive.getEntry("day1/nested.log").getSize());
        }
    }

    @Test
    public void gzipRoundTrip() {
        byte[] packed = GzipUtils.compress("素材 material".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertEquals("素材 material", GzipUtils.decompress(packed));
        // Bytes that are not gzip data decompress to null.
        assertNull(GzipUtils.decompress(new byte[]{1, 2, 3}));
    }

    /**
     * Creates the parent folders, then writes size zero bytes.
     */
    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }
}
