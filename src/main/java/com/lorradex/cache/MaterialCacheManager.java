/*
 * Stores material bytes through a CacheStore and uploads stored records in batches from a single
 * worker thread. cacheMaterial saves synchronously, then queues the record insert and a trigger-1
 * upload attempt on the executor. scheduleFlush, resume and the retry timer queue triggers 2, 3
 * and 4 through flushAsync. tryUpload decides whether a batch goes out, and the running flag
 * allows only one batch in flight. The flag is released once the upload result has been handled
 * back on the executor, which also deletes files and records and may arm a five-second retry.
 */
package com.lorradex.cache;

import android.text.TextUtils;

import com.lorradex.meta.ClassMeta;
import com.lorradex.bridge4.ExtendedProfile;
import com.lorradex.config.AppConfigHolder;
import com.lorradex.executor.ManagedExecutor;
import com.lorradex.thread.HandlerProvider;
import com.lorradex.service.ServiceLocator;
import com.lorradex.settings.SettingsConfig;
import com.lorradex.util.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 负责素材的落库，并在单线程执行器上调度批量上传。
 */
@ClassMeta(id = {0, 1, 80, 101})
public final class MaterialCacheManager {

    public static final MaterialCacheManager INSTANCE = new MaterialCacheManager();

    public final ExecutorService executor;
    public final CacheStore store;
    public final Uploader uploader;
    public final Environment environment;

    // Claimed by the compare-and-set in shouldUpload when a batch starts. It is cleared in
    // handleResult or whenever a batch fails to start or to hand back its result. While it is set,
    // tryUpload returns early.
    public final AtomicBoolean running = new AtomicBoolean(false);
    // Nothing here clears this, so scheduleFlush, called from SdkContext.init, posts at most one
    // delayed flush per instance.
    public final AtomicBoolean scheduled = new AtomicBoolean(false);
    // True while a retry is posted. Until that retry runs, tryUpload ignores every trigger except
    // 4.
    public final AtomicBoolean retryScheduled = new AtomicBoolean(false);
    // Cleared by pause, when the app goes to the background (ForegroundWatcher), and set again by
    // resume in the foreground. It only blocks the delayed flush, trigger 2.
    public final AtomicBoolean enabled = new AtomicBoolean(true);

    private MaterialCacheManager() {
        this(createExecutor(), new CacheStoreAdapter(new CacheDatabase()),
                new DefaultUploader(new UploadSender()), new DefaultEnvironment());
    }

    // Takes each collaborator as an interface so it can be replaced. INSTANCE uses the default
    // implementations.
    public MaterialCacheManager(ExecutorService executor, CacheStore store, Uploader uploader,
            Environment environment) {
        this.executor = executor;
        this.store = store;
        this.uploader = uploader;
        this.environment = environment;
    }

    public static MaterialCacheManager getInstance() {
        return INSTANCE;
    }

    private static ExecutorService createExecutor() {
        // One worker thread and at most 128 queued tasks under AbortPolicy, so execute throws
        // RejectedExecutionException when the queue is full. allowCoreThreadTimeOut lets the
        // thread stop after 30 seconds idle.
        ManagedExecutor executor = new ManagedExecutor(1, 1, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(128), ThreadUtils.newThreadFactory("gm_t_single_material_image"),
                new ThreadPoolExecutor.AbortPolicy());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    // Returns the saved record's path. It returns null when isOnline reports true, no CDN URL is
    // configured, the store saves nothing, or the executor rejects the task. The path comes back
    // before the queued insert runs, so the record may not be in the store yet. A failed insert
    // skips the upload attempt.
    public String cacheMaterial(byte[] data, String sha1, String spraId, long channelId) {
        if (environment.isOnline()) {
            return null;
        }
        if (TextUtils.isEmpty(SettingsConfig.getConfig().cdnUrl)) {
            return null;
        }
        final CacheDatabase.Record record = store.save(data, sha1, spraId, channelId);
        if (record == null) {
            return null;
        }
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (store.insertRecord(record)) {
                        tryUpload(1);
                    }
                }
            });
        } catch (Throwable ignored) {
            return null;
        }
        return record.path;
    }

    // Runs on the executor. Trigger 1 follows an insert, 2 the delayed flush, 3 a resume and 4 a
    // retry.
    private void tryUpload(int trigger) {
        SettingsConfig.ImageConfig config = SettingsConfig.getConfig();
        if (config == null || TextUtils.isEmpty(config.cdnUrl)) {
            return;
        }
        if (retryScheduled.get() && trigger != 4) {
            return;
        }
        if (running.get()) {
            return;
        }
        // Triggers 1 and 4 pass false for includeUploading; triggers 2 and 3 pass true.
        boolean includeUploading = trigger != 1
                && trigger != 4;
        CacheDatabase.QueryResult result = store.query(System.currentTimeMillis(), includeUploading);
        EventTracker.track(result.header);
        List<CacheDatabase.MaterialRecord> records = result.items;
        // Example: with maxConcurrent 5, a trigger-1 or trigger-3 attempt that finds 3 records
        // uploads nothing. A trigger-2 or trigger-4 attempt sends all 3, since it needs only 1.
        int minCount = trigger == 2
                || trigger == 4
                ? 1 : config.maxConcurrent;
        if (!shouldUpload(trigger, config, records.size(), minCount)) {
            return;
        }
        uploadBatch(config, records);
    }

    // The compare-and-set comes last, so running is claimed only when every other check passes. If
    // two callers race, only one gets true. With onlyWifi, a failed state query
    // (Integer.MIN_VALUE) or any state other than 4 blocks the batch.
    private boolean shouldUpload(int trigger, SettingsConfig.ImageConfig config, int size, int minCount) {
        if (trigger == 2 && !enabled.get()) {
            return false;
        }
        if (size < minCount) {
            return false;
        }
        if (config.onlyWifi) {
            int state = queryNetworkType();
            if (state == Integer.MIN_VALUE) {
                return false;
            }
            if (state != 4) {
                return false;
            }
        }
        return running.compareAndSet(false, true);
    }

    private int queryNetworkType() {
        try {
            // Queries channel 0. Any exception becomes Integer.MIN_VALUE, which shouldUpload
            // treats as a refusal.
            return environment.queryState(0);
        } catch (Throwable ignored) {
            return Integer.MIN_VALUE;
        }
    }

    // running stays set after upload returns. It is cleared when the callback's result has been
    // handled, or here if upload throws.
    private void uploadBatch(SettingsConfig.ImageConfig config,
            final List<CacheDatabase.MaterialRecord> records) {
        try {
            uploader.upload(config, records, new UploadSender.Callback() {
                @Override
                public void onResult(final Set<String> successful, final Set<String> failed,
                        final Map<String, Integer> counts) {
                    dispatchResult(records, successful, failed, counts);
                }
            });
        } catch (Throwable ignored) {
            running.set(false);
        }
    }

    // Moves the result back onto the single executor thread, so result handling cannot overlap
    // inserts or upload attempts. If the task cannot be queued, running is cleared so that later
    // triggers can start a new batch.
    private void dispatchResult(
            final List<CacheDatabase.MaterialRecord> records,
            final Set<String> successful,
            final Set<String> failed,
            final Map<String, Integer> counts) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    handleResult(records, successful, failed, counts);
                }
            });
        } catch (RejectedExecutionException ex) {
            running.set(false);
        } catch (Throwable ignored) {
            running.set(false);
        }
    }

    private void handleResult(
            List<CacheDatabase.MaterialRecord> records,
            Set<String> successful,
            Set<String> failed,
            Map<String, Integer> counts) {
        boolean rescheduleNeeded = false;
        try {
            rescheduleNeeded = removeFiles(successful);
            // Each call sits on the left of ||, so every step runs even after an earlier one
            // returned true.
            rescheduleNeeded = removeFiles(failed) || rescheduleNeeded;
            rescheduleNeeded = reconcileRecords(records, counts) || rescheduleNeeded;
        } finally {
            // Placed in finally so that a throwing step still releases running. A retry is armed
            // only when something was removed and the store reports ready.
            running.set(false);
            if (rescheduleNeeded && store.isReady()) {
                scheduleRetry();
            }
        }
    }

    private boolean removeFiles(Set<String> files) {
        if (files == null || files.isEmpty()) {
            return false;
        }
        return store.removeFiles(files);
    }

    private void scheduleRetry() {
        // The compare-and-set keeps at most one retry pending. The flag is cleared before
        // flushAsync(4), so that attempt can arm the next retry, and it is also cleared if posting
        // throws.
        if (!retryScheduled.compareAndSet(false, true)) {
            return;
        }
        try {
            environment.postDelayed(new Runnable() {
                @Override
                public void run() {
                    retryScheduled.set(false);
                    flushAsync(4);
                }
            }, TimeUnit.SECONDS.toMillis(5));
        } catch (Throwable ignored) {
            retryScheduled.set(false);
        }
    }

    // Indexes cached records by path, skipping null records and empty paths; a later duplicate
    // path replaces an earlier one. It then deletes each reported path that matches a record and
    // has a non-null count. Example: cached a and b with reported {a: 2, c: 1} deletes only a and
    // tracks one removal with count 2. Returns true when at least one delete succeeded.
    private boolean reconcileRecords(List<CacheDatabase.MaterialRecord> cached,
            Map<String, Integer> reported) {
        if (cached == null || cached.isEmpty() || reported == null || reported.isEmpty()) {
            return false;
        }
        Map<String, CacheDatabase.MaterialRecord> map = new HashMap<String, CacheDatabase.MaterialRecord>();
        for (CacheDatabase.MaterialRecord record : cached) {
            if (record != null && !TextUtils.isEmpty(record.path)) {
                map.put(record.path, record);
            }
        }
        List<CacheDatabase.RemovalEntry> removals = new ArrayList<CacheDatabase.RemovalEntry>();
        for (Map.Entry<String, Integer> entry : reported.entrySet()) {
            CacheDatabase.MaterialRecord record = map.get(entry.getKey());
            Integer count = entry.getValue();
            if (record == null || count == null) {
                continue;
            }
            if (store.delete(record.path)) {
                removals.add(new CacheDatabase.RemovalEntry(record, count));
            }
        }
        // Tracked even when the list is empty.
        EventTracker.track(removals);
        return !removals.isEmpty();
    }

    public void scheduleFlush() {
        // The posted attempt runs 10 seconds later. shouldUpload drops it if the manager has been
        // paused by then.
        if (!scheduled.compareAndSet(false, true)) {
            return;
        }
        environment.postDelayed(new Runnable() {
            @Override
            public void run() {
                flushAsync(2);
            }
        }, TimeUnit.SECONDS.toMillis(10L));
    }

    public void resume() {
        // When AppConfigHolder reports disabled, resume and pause both leave enabled unchanged.
        if (AppConfigHolder.getInstance().isDisabled()) {
            return;
        }
        boolean previous = enabled.getAndSet(true);
        // Only the false-to-true change queues a trigger-3 attempt, so repeated resumes while
        // enabled do nothing.
        if (!previous) {
            flushAsync(3);
        }
    }

    public void pause() {
        if (AppConfigHolder.getInstance().isDisabled()) {
            return;
        }
        enabled.set(false);
    }

    private void flushAsync(final int trigger) {
        // A rejected task is dropped silently, which loses that attempt. Records stay in the store
        // for a later trigger.
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    tryUpload(trigger);
                }
            });
        } catch (RejectedExecutionException ignored) {
        }
    }

    @ClassMeta(id = {0, 1, 80, 129})
    private static final class DefaultEnvironment implements Environment {

        @Override
        public boolean isOnline() {
            return ThreadUtils.isOnline();
        }

        @Override
        public int queryState(long channelId) {
            // With no profile registered under that service name, it returns 0, which fails the
            // onlyWifi check for state 4.
            ExtendedProfile profile =
                    (ExtendedProfile) ServiceLocator.get("device_info_new");
            if (profile == null) {
                return 0;
            }
            return profile.getTimestampCode(channelId);
        }

        @Override
        public void postDelayed(Runnable task, long delay) {
            // Delays are in milliseconds on HandlerProvider's handler.
            HandlerProvider.getHandler().postDelayed(task, delay);
        }
    }

    // Storage operations the manager uses. CacheStoreAdapter forwards each one unchanged to a
    // CacheDatabase.
    interface CacheStore {
        CacheDatabase.Record save(byte[] data, String sha1, String spraId, long timestamp);

        boolean insertRecord(CacheDatabase.Record record);

        CacheDatabase.QueryResult query(long limit, boolean includeUploading);

        boolean isReady();

        boolean delete(String path);

        boolean removeFiles(Set<String> paths);
    }

    interface Uploader {
        void upload(SettingsConfig.ImageConfig config,
                List<CacheDatabase.MaterialRecord> records,
                UploadSender.Callback callback);
    }

    interface Environment {
        boolean isOnline();

        int queryState(long channelId);

        void postDelayed(Runnable task, long delay);
    }

    @ClassMeta(id = {0, 1, 80, 134})
    private static final class CacheStoreAdapter implements CacheStore {

        public final CacheDatabase store;

        public CacheStoreAdapter(CacheDatabase store) {
            this.store = store;
        }

        @Override
        public CacheDatabase.Record save(byte[] data, String sha1, String spraId, long timestamp) {
            return store.save(data, sha1, spraId, timestamp);
        }

        @Override
        public boolean insertRecord(CacheDatabase.Record record) {
            return store.insertRecord(record);
        }

        @Override
        public CacheDatabase.QueryResult query(long limit, boolean includeUploading) {
            return store.query(limit, includeUploading);
        }

        @Override
        public boolean isReady() {
            return store.isReady();
        }

        @Override
        public boolean delete(String path) {
            return store.delete(path);
        }

        @Override
        public boolean removeFiles(Set<String> paths) {
            return store.removeFiles(paths);
        }
    }

    @ClassMeta(id = {0, 1, 80, 124})
    private static final class DefaultUploader implements Uploader {

        public final UploadSender sender;

        public DefaultUploader(UploadSender sender) {
            this.sender = sender;
        }

        @Override
        public void upload(SettingsConfig.ImageConfig config,
                List<CacheDatabase.MaterialRecord> records,
                UploadSender.Callback callback) {
            sender.upload(config, records, callback);
        }
    }
}
