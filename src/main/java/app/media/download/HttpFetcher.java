/*
 * Performs one blocking HTTP request through a new OkHttpClient per call, configured with the
 * given Timeout and a CookieStore over the WebView cookies. A null form map means GET; otherwise
 * the map is sent as a POST form, and fetch always uses GET with cookie saving on. Successful
 * responses go to ResponseReader, which returns text or writes the body to localPath. Any other
 * HTTP status returns a null body with that status, while an invalid URL or header, or an I/O
 * failure, returns status -1.
 */
package app.media.download;

import android.content.Context;
import android.webkit.CookieManager;

import app.access.ErrorLogger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpFetcher {

    static FetchResult fetch(Context context, String url, Timeout timeout, String localPath) {
        // reqData null makes this a GET; saveCookies true lets the response update the shared
        // cookie store.
        return fetchRequest(context, url, null, true, timeout, localPath);
    }

    private static FetchResult fetchRequest(Context ctx, String url, Map<String, String> reqData, boolean saveCookies, Timeout timeout, String localPath) {
        ResponseReader reader = new ResponseReader();
        // Each call builds its own client, so timeout and cookie settings never carry over between
        // calls.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        CookieManager cookieMgr = CookieManager.getInstance();
        clientBuilder.connectTimeout(timeout.connectTimeout, TimeUnit.SECONDS);
        clientBuilder.readTimeout(timeout.readTimeout, TimeUnit.SECONDS);
        clientBuilder.cookieJar(new CookieStore(cookieMgr, saveCookies));
        OkHttpClient client = clientBuilder.build();

        RequestBody body = buildRequestBody(ctx, reqData);
        // OkHttp rejects header values with control or non-ASCII characters, so the user agent is
        // cleaned before use.
        String agent = sanitizeHeader(NetworkUtil.getUserAgent(ctx));

        /* build Http Request instance */
        Request.Builder reqBuilder;
        try {
            reqBuilder = new Request.Builder();
            reqBuilder.url(url);
            reqBuilder.addHeader("User-Agent", agent);
        } catch (IllegalArgumentException ex) {
            // may throw illegal argument exceptions for an invalid url or header value
            ErrorLogger.logThrowable(ex);
            return new FetchResult(null, -1);
        }
        // A non-null body only comes from a form map.
        if (body == null) {
            reqBuilder.get();
        } else {
            reqBuilder.post(body);
        }
        Request request = reqBuilder.build();

        Response response = null;
        try {
            /* execute Request and get response (or server complains) */
            ErrorLogger.logDetail("executing request: " + request.url().encodedPath());
            // execute blocks this thread until the response arrives or a timeout fails it with an
            // IOException.
            response = client.newCall(request).execute();
            ErrorLogger.logDetail("completed request: " + request.url().encodedPath());

            int status = response.code();
            // Non-2xx codes keep their status but carry no body; ContentFetcher maps them.
            if (!response.isSuccessful()) {
                return new FetchResult(null, status);
            }

            // Reads or saves the body; an IOException thrown here also ends as status -1.
            ResponseReader.ReadResult result = reader.read(ctx, response, localPath);
            String content = result.getText();
            ErrorLogger.logDetail("content length: " + result.getLength() + " bytes");
            return new FetchResult(content, status);
        } catch (MalformedURLException ex) {
            ErrorLogger.logThrowable(ex);
        } catch (IOException ex) {
            ErrorLogger.logThrowable(ex);
        } finally {
            // Closing releases the connection on every path, including the early return for
            // non-2xx codes.
            if (response != null) {
                response.close();
            }
        }

        /* error */
        return new FetchResult(null, -1);
    }

    /**
     * A null map means no body; an empty map still yields an empty form body, and therefore a
     * POST.
     */
    private static RequestBody buildRequestBody(Context ctx, Map<String, String> reqData) {
        if (reqData == null) {
            return null;
        }

        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : reqData.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    private static String sanitizeHeader(String hdr) {
        final int len = hdr.length();
        // Scans by code point; if every one is printable ASCII (0x20 to 0x7e), the string is
        // returned unchanged.
        for (int i = 0; i < len; ) {
            final int c = hdr.codePointAt(i);
            if (c <= 0x1f || c >= 0x7f) {
                // Non-ASCII or control character: replaced by '?'.
                Buffer out = new Buffer();
                // Copies the clean prefix, then rewrites the rest code point by code point, so a
                // surrogate pair yields a single '?'. For example, "Gerät 1" becomes "Ger?t 1" and
                // a tab becomes '?'.
                out.writeUtf8(hdr, 0, i);
                for (int j = i; j < len; ) {
                    int codepoint = hdr.codePointAt(j);
                    out.writeUtf8CodePoint((codepoint > 0x1f && codepoint < 0x7f) ? codepoint : '?');
                    j += Character.charCount(codepoint);
                }
                hdr = out.readUtf8();
                break;
            }
            i += Character.charCount(c);
        }
        return hdr;
    }

    /**
     * Status -1 marks that no HTTP response was obtained.
     */
    static class FetchResult {
        private final String body;
        private final int statusCode;
        private final String errorMessage;

        private FetchResult(String body, int statusCode) {
            this(body, statusCode, null);
        }

        private FetchResult(String body, int statusCode, String errorMessage) {
            this.body = body;
            this.statusCode = statusCode;
            this.errorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getBody() {
            return body;
        }
    }
}
