// Stand-in for the app download engine's adapter factory (outside code). The adapter it makes
// really downloads the ad's "download_url" over HTTP into the app's cache folder, on a thread of
// its own, and tells its listeners of each state; it cannot install, so onInstalled comes only
// for a package that already is installed.
package com.lorradex.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorradex.ad.AdInfo;
import com.lorradex.downloader.AppDownloadListener;
import com.lorradex.downloader.ITTInnerDownloadAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdapterFactory {
    private AdapterFactory() {
    }

    public static ITTInnerDownloadAdapter create(Context context, AdInfo adInfo, String key) {
        return new Adapter(context, adInfo.json.optString("download_url", ""), adInfo.getPackageName(), key);
    }

    private static final class Adapter implements ITTInnerDownloadAdapter {
        private final Context context;
        private final String url;
        private final String packageName;
        private final File file;
        private final List<AppDownloadListener> listeners = new CopyOnWriteArrayList<>();
        private final Handler main = new Handler(Looper.getMainLooper());
        private volatile boolean running;

        Adapter(Context context, String url, String packageName, String key) {
            this.context = context;
            this.url = url;
            this.packageName = packageName;
            String name = !TextUtils.isEmpty(packageName) ? packageName : key;
            this.file = new File(new File(context.getCacheDir(), "ad_downloads"), name + ".apk");
        }

        @Override
        public void addAppDownloadListener(AppDownloadListener listener) {
            if (listener != null) {
                listeners.add(listener);
            }
        }

        @Override
        public void init() {
            if (isInstalled()) {
                for (AppDownloadListener l : listeners) {
                    l.onInstalled("application/vnd.android.package-archive", file.getName());
                }
            } else if (file.exists()) {
                for (AppDownloadListener l : listeners) {
                    l.onDownloadFinished(file.length(), "application/vnd.android.package-archive", file.getName());
                }
            } else {
                for (AppDownloadListener l : listeners) {
                    l.onIdle();
                }
            }
        }

        @Override
        public synchronized void download() {
            if (running || file.exists() || TextUtils.isEmpty(url)) {
                return;
            }
            running = true;
            new Thread(this::fetch, "ad-download").start();
        }

        private boolean isInstalled() {
            if (TextUtils.isEmpty(packageName)) {
                return false;
            }
            try {
                context.getPackageManager().getPackageInfo(packageName, 0);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        private void fetch() {
            long current = 0L;
            long total = -1L;
            String mime = "application/vnd.android.package-archive";
            File part = new File(file.getPath() + ".part");
            HttpURLConnection connection = null;
            try {
                part.getParentFile().mkdirs();
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (connection.getResponseCode() != 200) {
                    throw new java.io.IOException("HTTP " + connection.getResponseCode());
                }
                total = connection.getContentLengthLong();
                if (connection.getContentType() != null) {
                    mime = connection.getContentType();
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                        current += read;
                        final long c = current;
                        final long t = total;
                        final String m = mime;
                        main.post(() -> {
                            for (AppDownloadListener l : listeners) {
                                l.onDownloadActive(c, t, m, file.getName());
                            }
                        });
                    }
                }
                if (!part.renameTo(file)) {
                    throw new java.io.IOException("rename failed");
                }
                final long size = file.length();
                final String m = mime;
                main.post(() -> {
                    for (AppDownloadListener l : listeners) {
                        l.onDownloadFinished(size, m, file.getName());
                    }
                });
            } catch (Exception e) {
                part.delete();
                final long c = current;
                final long t = total;
                final String m = mime;
                main.post(() -> {
                    for (AppDownloadListener l : listeners) {
                        l.onDownloadFailed(c, t, m, file.getName());
                    }
                });
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                running = false;
            }
        }
    }
}
