/*
 * Downloads every visited entry URL that the cache does not hold yet, one file after another, and
 * registers each result with the cache manager. onEntry collects URLs and filters them by archive
 * format, so all visiting has to happen before run. run computes the pending list, starts a
 * MediaDownloader and blocks in a polling loop. Meanwhile the downloader's callbacks advance
 * index, unzip archives and start the next file. Fields such as index, fraction and bytesDone are
 * written by those callbacks and read by the loop to feed the ProgressListener.
 */
package app.media.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

import app.content.viewer.R;
import app.access.Logger;
import app.access.StorageInfo;
import app.access.StringUtils;
import app.media.download.MediaDownloader;
import app.io.zip.ZipUtils;
import app.shared.core.lib.text.format.FormatUtil;
import com.jalvotro.libbaf.application.ApplicationBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaSync extends CacheWorker implements MediaDownloader.DownloadListener {

    /**
     * Formats whose entries are synced; a set that contains DEFAULT lets every format through.
     */
    private final EnumSet<ArchiveFormat> enabledTypes;
    /**
     * Every non-null URL visited, including filtered-out and empty ones and duplicates; handed to
     * beginSync.
     */
    private final List<String> urls = new ArrayList<>();
    /**
     * Only non-empty URLs that passed the format filter; its key set is what computePending starts
     * from.
     */
    private final Map<String, SyncMode> modesByUrl = new HashMap<>();
    /**
     * Failure notes: "NOF:: url" for failed downloads and "UNZ:: path" for failed unzips.
     */
    private final List<String> errors = new ArrayList<>();

    private MediaDownloader downloader;
    private int pollMillis;
    /**
     * Written by the downloader's callbacks and by startCurrent, and read by run's loop, hence
     * volatile.
     */
    private volatile boolean running;
    /**
     * Set only by onCancel; run returns its negation.
     */
    private boolean cancelled;
    private boolean diskFull;
    /**
     * Sorted snapshot taken when run starts; index points into it, and run sets it to null once
     * the loop has ended.
     */
    private List<String> pending;
    private ProgressListener listener;
    private int index;
    private int failedCount;
    private int doneCount;
    private float progress;
    private String summary;
    private long bytesDone;
    private float fraction;
    private String statusText;

    private boolean clearOnFinish;
    private boolean silentStart;

    public MediaSync(CacheManager cache, EnumSet<ArchiveFormat> enabledTypes) {
        super(cache);

        this.enabledTypes = enabledTypes;
        // Milliseconds the run loop sleeps between listener updates.
        this.pollMillis = 250;
    }

    /**
     * Downloads pending[index] into its cache path. If storage is short, it marks the sync
     * as disk full, cancels the downloader and ends the run loop instead.
     */
    private void startCurrent() {
        Context ctx = ApplicationBase.getContext();
        if (!StorageInfo.hasEnoughSpace()) {
            diskFull = true;
            finish(ctx);
            running = false;
            return;
        }

        // onFileDone later unzips and registers whatever lands at this path.
        String url = pending.get(index);
        String localPath = CacheManager.buildCachePath(ctx, url);
        downloader.start(url, localPath);
    }

    private List<String> computePending() {
        // new entries have not been registered as such so far
        List<String> pending = new ArrayList<>(modesByUrl.keySet());
        // Sorting gives a download order that does not depend on HashMap iteration.
        Collections.sort(pending);
        for (String url : getCache().getCachedUrls()) {
            // Keys are unique, so removing the first match drops each already-cached URL
            // completely.
            pending.remove(url);
        }
        return Collections.unmodifiableList(pending);
    }

    private void updateStatusText() {
        StringBuilder sb = new StringBuilder(
                ApplicationBase.getStringResource(R.string.fileProgressLabel) + ": ");
        // fraction is -1 when the server sent no length, so the percentage is left out. For
        // example, 0.42 with 2048 bytes gives "label: 42% (size)", while -1 gives "label: size".
        if (fraction > -1) {
            sb.append(Math.round(fraction * 100)).append("%");
        }
        if (bytesDone > 0) {
            String size = FormatUtil.formatSize(bytesDone);
            String format = fraction > -1 ? " (%s)" : "%s";
            sb.append(String.format(format, size));
        }
        statusText = sb.toString();
    }

    private void updateProgress() {
        int total = pending.size();
        // For example, index 1 of 4 pending gives 0.25; run calls this only after checking that
        // the list is not empty.
        progress = (float) index / total;
        summary = new StringBuilder(ApplicationBase.getStringResource(R.string.totalProgressLabel) + ": ")
                .append(index).append(" ")
                .append(ApplicationBase.getStringResource(R.string.countSeparator)).append(" ")
                .append(total).toString();
    }

    private void notifyListener(ProgressListener listener) {
        /* report status to the listener */
        listener.onSummary(progress, summary);
        listener.onProgress(fraction, statusText, bytesDone);
    }

    /*
     * MediaDownloader.DownloadListener impl
     */

    @Override
    public void onStart(MediaDownloader loader) {
    }

    /**
     * Called on the downloader's background thread. Zip files are unpacked next to the archive,
     * and the unpacked path is what gets registered. After the last file, index becomes total and
     * running turns false, which ends the loop in run; run frees its state only once this returns.
     */
    @Override
    public synchronized void onFileDone(MediaDownloader loader, String url, String localPath, boolean error) {
        // done decides whether the listener is notified at the end: true for the last file, and
        // for a middle file only if it succeeded.
        boolean done = true;
        if (error) {
            if (url != null) {
                errors.add("NOF:: " + url);
            }
            ++failedCount;
        } else {
            String ext = StringUtils.getFileExtension(localPath);
            boolean unzipped = true;
            if (ext.equals("zip")) {
                String targetPath = StringUtils.stripExtension(localPath);
                // The archive is unpacked to its path without the extension; a failed unzip counts
                // as a failure and reports the archive path.
                unzipped = ZipUtils.unzipFile(localPath, targetPath);
                Logger.logDebug("unzip (" + targetPath + "): " + unzipped);
                if (unzipped) {
                    localPath = targetPath;
                }
            }

            if (unzipped) {
                // The URL comes from pending, not from the url argument, because after a redirect
                // the downloader reports the redirected URL.
                String fileUrl = pending.get(index);
                getCache().registerFile(localPath, fileUrl);
                ++doneCount;
            } else {
                if (localPath != null) {
                    errors.add("UNZ:: " + localPath);
                }
                ++failedCount;
            }
            fraction = 1.0f;
        }

        int total = pending.size();
        // With 3 pending, the callback for index 2 sets index to 3 and progress to 1, which ends
        // run's loop; updateProgress then shows 3 of 3.
        if (index + 1 == total) {
            fraction = 1.0f;
            progress = 1.0f;
            index = total;
            running = false;
        } else {
            ++index;
            fraction = 0;
            bytesDone = 0;

            updateStatusText();
            // Starts the next file from inside this callback; if storage is short, startCurrent
            // stops the run instead.
            startCurrent();
            // A failed middle file skips this notification, though the polling loop still reports.
            done = !error;
        }

        updateProgress();
        if (done) {
            notifyListener(listener);
        }
    }

    @Override
    public void onProgress(MediaDownloader loader, float fraction, long bytesDone) {
        /* update fraction */
        this.fraction = fraction;
        this.bytesDone = bytesDone;
        updateStatusText();
    }

    @Override
    public void onCancel(MediaDownloader loader) {
        // The downloader also calls this when the target directory or file can't be used, so run
        // then returns false as well.
        cancelled = true;
        running = false;
    }

    /*
     * CacheEntryVisitor impl
     */

    @Override
    public void onEntry(CacheEntry entry, SyncMode mode, ArchiveFormat format) {
        String url = entry.getUrl();
        if (url == null) {
            return;
        }

        urls.add(url);
        // An entry is kept when its format is DEFAULT, when DEFAULT is enabled, or when its own
        // format is enabled; any other format is skipped.
        if (format != ArchiveFormat.DEFAULT
                && !enabledTypes.contains(ArchiveFormat.DEFAULT)
                && !enabledTypes.contains(format)) {
            return;
        }

        // Empty URLs still reach urls above but are never downloaded.
        if (url.length() > 0) {
            modesByUrl.put(url, mode);
        }
    }

    /*
     * Main methods
     */

    public void finish(Context context) {
        // Relies on the downloader created by run; it is null before run and after run's loop
        // clears it.
        downloader.cancel();
        getCache().finishSync(context);
    }

    /*
     * Getters
     */

    public int getFailedCount() {
        return failedCount;
    }

    public List<String> getErrors() {
        // The live list that onFileDone appends to, not a copy.
        return errors;
    }

    public int getDoneCount() {
        return doneCount;
    }

    public boolean isDiskFull() {
        return diskFull;
    }

    public boolean hasPending() {
        // Recomputes against the cache on each call, so it reflects files registered by an earlier
        // run.
        return (computePending().size() > 0);
    }

    /**
     * Blocks the caller until every pending file has ended or the downloader cancels, also when the
     * thread is interrupted. A partial wake lock keeps the CPU awake for the whole run. Returns
     * false only after a cancel.
     */
    @SuppressLint("Wakelock")
    public boolean run(ProgressListener listener) {
        Context context = ApplicationBase.getContext();
        PowerManager powerMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, MediaSync.class.getName());
        // Held with no timeout until the release at the end of run.
        wakeLock.acquire();

        this.listener = listener;
        pending = computePending();
        if (pending.size() > 0) {
            notifyListener(listener);
            // Unless silentStart is set, the cache is told a sync begins with every visited URL,
            // not only the pending ones.
            if (!silentStart) {
                getCache().beginSync(urls);
            }

            /* startup */
            downloader = new MediaDownloader(this);
            index = 0;
            progress = 0;
            updateProgress();
            // running must be true before startCurrent, which sets it false when storage is short;
            // the loop then never runs.
            running = true;
            startCurrent();

            while (running) {
                // The listener sees the callbacks' latest values about once every pollMillis.
                notifyListener(listener);
                try {
                    Thread.sleep(pollMillis);
                } catch (InterruptedException ex) {
                    Logger.logStackTrace(ex);
                    // The downloader's cancel ends the loop, so no callback comes after run.
                    downloader.cancel();
                }
            }
            downloader = null;

            /* cleanup */
            if (!clearOnFinish) {
                // Skipped when clearOnFinish is set.
                getCache().finishSync(context);
            }
        }

        /* free state */
        synchronized (this) {
            // Same monitor as onFileDone, so pending is not cleared while a callback is reading
            // it.
            pending = null;
            this.listener = null;
        }
        wakeLock.release();

        // A disk-full stop leaves cancelled false, so run returns true; isDiskFull tells that case
        // apart.
        return !cancelled;
    }
}
