package app.media.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.info.base.BaseItem;
import app.media.download.MediaDownloader;

import java.io.File;

/**
 * Fetches the file of one item into the cache and registers it there. Progress is reported on the
 * download thread, the end on the main thread; a cancelled download reports nothing more.
 */
public class Downloader implements MediaDownloader.DownloadListener {

    private final DownloadListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CacheManager cache;
    private MediaDownloader loader;
    private String sourceUrl;
    private boolean cancelled;

    public Downloader(DownloadListener listener) {
        this.listener = listener;
    }

    private void report(final boolean success, final String path) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloaded(success, path);
            }
        });
    }

    public void download(Context context, BaseItem item, String url) {
        start(context, item, url, null);
    }

    /**
     * The file is named after the item's id, followed by suffix, or without one by the extension
     * of the URL's file; a URL already cached is reported at once.
     */
    public void start(Context context, BaseItem item, String url, String suffix) {
        sourceUrl = url;
        cache = new CacheManager(context);
        File cached = cache.getFile(url);
        if (cached != null && cached.exists()) {
            report(true, cached.getAbsolutePath());
            return;
        }

        String path = CacheManager.getPrefix(context) + item.getId()
                + (suffix != null ? suffix : CacheManager.getExtension(url));
        loader = new MediaDownloader(this);
        loader.start(url, path);
    }

    public void cancel() {
        cancelled = true;
        if (loader != null) {
            loader.cancel();
        }
    }

    /*
     * MediaDownloader.DownloadListener impl
     */

    @Override
    public void onStart(MediaDownloader loader) {
    }

    @Override
    public void onProgress(MediaDownloader loader, float fraction, long bytes) {
        listener.onProgress(fraction, bytes);
    }

    @Override
    public void onCancel(MediaDownloader loader) {
        // The downloader also cancels when it cannot write the file; that is a failure.
        if (!cancelled) {
            report(false, null);
        }
    }

    @Override
    public void onFileDone(MediaDownloader loader, String url, String localPath, boolean error) {
        // Registered under the requested URL, as url is the address after any redirect.
        if (!error) {
            cache.registerFile(localPath, sourceUrl);
        }
        report(!error, localPath);
    }

    /**
     * The end callback reports whether the file arrived, and its absolute path.
     */
    public static abstract class DownloadListener {

        public void onDownloaded(boolean success, String fullPath) {
        }

        /**
         * fraction is -1 when the size is unknown.
         */
        public void onProgress(float fraction, long bytes) {
        }
    }
}
