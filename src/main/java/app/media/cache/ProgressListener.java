/*
 * Receives overall and per-file progress; a per-file fraction of -1 means the size is unknown.
 */
package app.media.cache;

public interface ProgressListener {
    void onSummary(float percentageOverAll, String text);
    void onProgress(float percentageDownloaded, String text, long bytesDownloaded);
}
