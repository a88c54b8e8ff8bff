/*
 * Downloads one URL into a local file on AsyncTask's thread pool and reports to a DownloadListener
 * from that background thread. start resets the retry count and launches an attempt. download
 * checks the cancel flag and the target directory, then fetchToFile connects, follows 301/302/303
 * redirects by calling itself, and copies the body in 4096-byte chunks with progress callbacks.
 * I/O errors during the transfer go to retry, which queues a new asynchronous attempt until the
 * count is used up and then reports the file as failed. Problems with the target path or a
 * non-HTTP connection report onCancel instead of onFileDone.
 */
package app.media.download;

import android.os.AsyncTask;

import app.access.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class MediaDownloader {

    private final DownloadListener listener;
    /**
     * Retries used for the current file; reset by start.
     */
    private int errorCount;
    /**
     * Set from other threads by cancel and never cleared here, so once set, every later attempt on
     * this instance reports onCancel.
     */
    private volatile boolean cancelled;

    public MediaDownloader(DownloadListener listener) {
        this.listener = listener;
    }

    /*
     * Container methods
     */

    private void retry(final String url, final String localPath) {
        // Retries happen while errorCount is 0 to 6, giving a file seven retries (eight attempts
        // in all) before onFileDone reports failure with no local path.
        if (errorCount > 6) {
            Logger.logDebug("CANCEL: (error count " + errorCount + ")");
            listener.onFileDone(this, url, null, true);
        } else {
            errorCount += 1;
            Logger.logDebug("RETRY: (error count " + errorCount + ")");
            downloadAsync(url, localPath);
        }
    }

    private void download(String url, String localPath) {
        if (cancelled) {
            // A cancel that arrives between attempts is reported here, before any file is touched.
            listener.onCancel(this);
            return;
        }

        Logger.logDebug("DOWNLOAD REQUESTED: " + url);
        File parentDir = new File(localPath).getParentFile();
        // A missing directory is not retried; onCancel stops the whole sync rather than failing
        // one file.
        if (parentDir == null || !parentDir.isDirectory()) {
            Logger.logDebug("parent directory does not exist for path: " + localPath);
            listener.onCancel(this);
            return;
        }
        fetchToFile(url, localPath);
    }

    private void downloadAsync(final String url, final String localPath) {
        AsyncTask<Void, Void, Void> dlTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                download(url, localPath);
                return null;
            }
        };

        // THREAD_POOL_EXECUTOR runs attempts alongside other AsyncTasks instead of on the serial
        // default executor.
        dlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    private void fetchToFile(String urlStr, String localPath) {
        URL url = null;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException ex) {
            Logger.logStackTrace(ex);
            // A malformed URL fails the file at once, without retry.
            listener.onFileDone(this, urlStr, localPath, true);
            return;
        }

        HttpURLConnection urlConn = null;
        try {
            URLConnection conn = url.openConnection();
            // A non-HTTP scheme cannot report a status code, so the download is cancelled.
            if (!(conn instanceof HttpURLConnection)) {
                Logger.logDebug("did not yield http connection (" + conn + " instead) for: " + urlStr);
                listener.onCancel(this);
                return;
            }
            urlConn = (HttpURLConnection) conn;
        } catch (IOException ex) {
            Logger.logStackTrace(ex);
            listener.onFileDone(this, urlStr, null, true);
            return;
        }

        OutputStream output = null;
        InputStream input = null;
        try {
            // The file is opened, creating or truncating it, before the connection is made.
            output = new FileOutputStream(new File(localPath));
        } catch (FileNotFoundException ex) {
            Logger.logStackTrace(ex);
            listener.onCancel(this);
            return;
        }

        try {
            urlConn.connect();
            int status = urlConn.getResponseCode();

            // handle redirect
            if (status == HttpURLConnection.HTTP_MOVED_PERM
                    || status == HttpURLConnection.HTTP_MOVED_TEMP
                    || status == HttpURLConnection.HTTP_SEE_OTHER) {
                // Only these three codes are followed; the Location target is fetched into the
                // same path by a recursive call, which reports the outcome itself.
                urlConn.disconnect();
                String redirect = urlConn.getHeaderField("Location");
                Logger.logDebug("REDIRECT (status " + status + "/ " + urlStr + " --> " + redirect + ")");
                fetchToFile(redirect, localPath);
                return;
            }
            // handle any other status than OK
            if (status != HttpURLConnection.HTTP_OK) {
                // Any other code fails the file without retry.
                urlConn.disconnect();
                listener.onFileDone(this, urlStr, null, true);
                Logger.logDebug("CANCELLED (status " + status + "/ " + urlStr + ")");
                return;
            }
            // might be -1: server did not report the length
            int fileLength = urlConn.getContentLength();
            if (fileLength == -1) {
                Logger.logDebug("unknown filesize for: " + urlStr);
            }

            input = urlConn.getInputStream();
            listener.onStart(this);

            byte[] data = new byte[4096];
            long total = 0;
            int count;
            // cancel is checked after each read, so the chunk in flight when it is set is not
            // written.
            while ((count = input.read(data)) != -1 && !cancelled) {
                output.write(data, 0, count);
                total += count;
                // For example, a length of 10000 after 4096 bytes gives 0.4096; an unknown or zero
                // length reports -1.
                float fraction = fileLength > 0 ? (total / (float) fileLength) : -1;
                listener.onProgress(this, fraction, total);
            }

            if (cancelled) {
                listener.onCancel(this);
            } else {
                listener.onFileDone(this, urlStr, localPath, false);
            }
        } catch (IOException ex) {
            // I/O errors during connect, the status read or the transfer all lead to a retry.
            Logger.logStackTrace(ex);
            try {
                output.close();
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignored) {
            }
            // retry either queues a new attempt and returns at once or reports failure; the
            // finally below still closes and disconnects this attempt.
            retry(urlStr, localPath);
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignored) {
            }

            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
    }

    /*
     * Main methods
     */

    public void start(String url, String localPath) {
        // Each file gets a fresh retry budget; the cancel flag is left as it is.
        errorCount = 0;
        downloadAsync(url, localPath);
    }

    public void cancel() {
        // Only a flag: a running transfer sees it at its next chunk, and a queued attempt sees it
        // at its start.
        cancelled = true;
    }

    /*
     * Listener
     */

    public interface DownloadListener {
        void onStart(MediaDownloader loader);

        void onProgress(MediaDownloader loader, float fraction, long bytes);

        void onCancel(MediaDownloader loader);

        void onFileDone(MediaDownloader loader, String url, String localPath, boolean error);
    }
}
