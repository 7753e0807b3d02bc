// Stand-in for the app download engine's manager (outside code): only the task list it keeps.
package com.lorradex.download;

/**
 * Entry of the app download engine: the list of download tasks it knows.
 */
public final class DownloadManager {

    private static final DownloadTaskList TASK_LIST = new DownloadTaskList();

    private DownloadManager() {
    }

    public static DownloadTaskList getTaskList() {
        return TASK_LIST;
    }
}
