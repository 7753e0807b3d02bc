// Stand-in for the app download engine's task record (outside code).
package com.lorradex.model;

/**
 * One download task: where it comes from, its title, and the folder and file name it saves to.
 */
public final class DownloadInfo {

    private final String url;
    private final String title;
    private final String savePath;
    private final String name;

    public DownloadInfo(String url, String title, String savePath, String name) {
        this.url = url;
        this.title = title;
        this.savePath = savePath;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getName() {
        return name;
    }
}
