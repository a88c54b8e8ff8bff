/*
 * Consumes the body of an OkHttp response, either decoding it as UTF-8 text or copying it into an
 * app-private file named by localPath. It also reports the body's declared length. Codes of 300
 * and above close the body and throw an IOException, which HttpFetcher turns into status -1.
 */
package app.media.download;

import android.content.Context;

import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

class ResponseReader {

    private String readText(InputStream stream, long contentLength) throws IOException {
        // The declared length only sizes the builder; -1 (unknown) or 0 falls back to 4096. Bytes
        // are decoded as characters, so the final length can differ.
        int capacity = (int) contentLength;
        if (capacity <= 0) {
            // initial capacity when the length is unknown
            capacity = 4096;
        }
        StringBuilder sb = new StringBuilder(capacity);

        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, n);
            }
        } finally {
            // The stream is closed even when decoding fails.
            stream.close();
        }
        return sb.toString();
    }

    private void saveToFile(Context ctx, InputStream stream, String fileName) throws IOException {
        // openFileOutput with MODE_PRIVATE writes into the app's own files directory and replaces
        // any existing file of that name.
        FileOutputStream fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);

        byte[] buffer = new byte[1024 * 4];
        int n;
        try {
            while ((n = stream.read(buffer)) != -1) {
                fos.write(buffer, 0, n);
            }
        } finally {
            // Both streams are closed whether or not copying finished.
            fos.close();
            stream.close();
        }
    }

    ReadResult read(Context ctx, Response response, String localPath) throws IOException {
        if (response.code() >= 300) {
            ResponseBody body = response.body();
            if (body != null) {
                body.close();
            }
            throw new IOException(response.message() + " (" + response.code() + ")");
        } else {
            ResponseBody body = response.body();
            if (body == null) {
                // No body means no text and a length of -1.
                return new ReadResult(null, -1);
            }
            long contentLength = body.contentLength();
            InputStream content = body.byteStream();
            String text = null;
            // Only one of the two happens: text stays null when the body went to a file.
            if (localPath == null) {
                text = readText(content, contentLength);
            } else {
                saveToFile(ctx, content, localPath);
            }
            return new ReadResult(text, contentLength);
        }
    }

    /**
     * length is the body's declared length, -1 when the server sent none.
     */
    static class ReadResult {
        private final String text;
        private final long length;

        private ReadResult(String text, long length) {
            this.text = text;
            this.length = length;
        }

        public long getLength() {
            return length;
        }

        public String getText() {
            return text;
        }
    }
}
