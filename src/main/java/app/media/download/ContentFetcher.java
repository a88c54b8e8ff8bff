/*
 * Fetches the configured content or version URL over HTTP and reduces the outcome to a
 * ContentStatus with optional body text. Both entry points read their URL from AppConfig and use
 * the flavor's Timeout. fetchInternal checks connectivity first, then calls HttpFetcher and maps
 * its status code. When localPath is given, the body is written to that file instead, so OK comes
 * with null content.
 */
package app.media.download;

import android.content.Context;

import app.access.AppConfig;
import app.access.AppFlavor;

public final class ContentFetcher {

    public static ContentResult fetch(Context ctx, String localPath) {
        String url = AppConfig.getInstance().getContentUrl();
        return fetchInternal(ctx, url, defaultTimeout(), localPath);
    }

    public static ContentResult fetchVersion(Context ctx) {
        String url = AppConfig.getInstance().getVersionUrl();
        // With no local path, the response body comes back as text in content.
        return fetchInternal(ctx, url, defaultTimeout(), null);
    }

    private static Timeout defaultTimeout() {
        return AppFlavor.getFlavor();
    }

    private static ContentResult fetchInternal(Context ctx, String url, Timeout timeout, String localPath) {
        // An offline device gets ERROR_INTERNET without any request being made.
        if (!NetworkUtil.isOnline(ctx)) {
            return new ContentResult(ContentStatus.ERROR_INTERNET, null);
        }

        String content = null;

        /* fetch content from network */
        HttpFetcher.FetchResult fetchResult = HttpFetcher.fetch(ctx, url, timeout, localPath);

        // An error message takes precedence over the status code.
        if (fetchResult.getErrorMessage() != null) {
            return new ContentResult(ContentStatus.ERROR_CONTENTLENGTH, null, fetchResult.getErrorMessage());
        }

        int status = fetchResult.getStatusCode();
        content = fetchResult.getBody();

        if (status == 401) {
            return new ContentResult(ContentStatus.UNAUTHENTICATED, null);
        } else if (status == 404) {
            return new ContentResult(ContentStatus.INVALID_URL, null);
        } else if (status == 503) {
            return new ContentResult(ContentStatus.MAINTENANCE, null);
        } else if (status == 200 && (localPath != null || content != null)) {
            // OK when the body was saved to a file or read as text; a 200 with neither falls
            // through to ERROR_UNKNOWN.
            return new ContentResult(ContentStatus.OK, content);
        } else if (status == -1) {
            // No HTTP response at all: the server could not be reached.
            return new ContentResult(ContentStatus.ERROR_UNREACHABLE, null);
        } else {
            // Any other status, such as a 500 whose body HttpFetcher drops, ends here.
            return new ContentResult(ContentStatus.ERROR_UNKNOWN, null);
        }
    }

    /**
     * Outcome categories; only OK is ever paired with content.
     */
    public enum ContentStatus {
        OK,
        INVALID_URL,
        ERROR_INTERNET,
        ERROR_UNREACHABLE,
        UNAUTHENTICATED,
        MAINTENANCE,
        ERROR_CONTENTLENGTH,
        ERROR_UNKNOWN
    }

    /**
     * Immutable result; content is null for every status but OK, and also for OK when the body
     * went to a file.
     */
    public static class ContentResult {
        public final ContentStatus status;
        public final String content;

        private ContentResult(ContentStatus status, String content) {
            this(status, content, null);
        }

        private ContentResult(ContentStatus status, String content, String errorMessage) {
            this.status = status;
            this.content = content;
        }
    }
}
