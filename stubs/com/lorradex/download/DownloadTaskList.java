// Stand-in for the app download engine's task list (outside code): keeps the tasks added to it.
package com.lorradex.download;

import com.lorradex.model.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The download tasks, in the order they were added; a task with the url of an earlier one
 * replaces it.
 */
public final class DownloadTaskList {

    private final List<DownloadInfo> tasks = new ArrayList<DownloadInfo>();

    public synchronized void add(DownloadInfo info) {
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getUrl().equals(info.getUrl())) {
                tasks.set(i, info);
                return;
            }
        }
        tasks.add(info);
    }

    // A copy, so callers may walk it while tasks change.
    public synchronized List<DownloadInfo> getAll() {
        return new ArrayList<DownloadInfo>(tasks);
    }
}
