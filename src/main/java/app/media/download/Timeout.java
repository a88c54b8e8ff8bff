/*
 * Connect and read timeout pairs that HttpFetcher applies to its OkHttpClient builder.
 */
package app.media.download;

public enum Timeout {
    SHORT(4000, 15000),
    NORMAL(7000, 15000),
    LONG(30000, 30000);

    final int connectTimeout;
    final int readTimeout;

    Timeout(int connect, int read) {
        this.connectTimeout = connect;
        this.readTimeout = read;
    }
}
