/*
 * Builds a multipart/form-data POST as an ordered list of parts and sends it only when finish() is
 * called. Field and header text is encoded to bytes when added, while files are held as File
 * objects. finish() adds the closing boundary, sums the exact byte length, streams everything in
 * fixed-length mode, rejects a non-2xx status and returns the reply body line by line. All add
 * calls must come before finish().
 */
package com.mivitra.Server_Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart/form-data POST. Fields and files are only collected until finish(), which opens the
 * connection, streams them (files are read from disk at that point) and returns the reply's lines.
 * A request that is dropped without finish() sends nothing.
 */
public class MultipartUtility {
    private static final String LINE_FEED = "\r\n";
    /**
     * One boundary per instance, shared by every part header, the closing line and the
     * Content-Type header.
     */
    private final String boundary = "----Boundary" + System.currentTimeMillis();
    private final String requestURL;
    private final String charset;
    private final int timeout;
    // Each part is a byte[] (headers and field values) or a File (file contents).
    private final List<Object> parts = new ArrayList<>();

    public MultipartUtility(String requestURL, String charset) {
        // A timeout of 0 means the connection waits with no time limit.
        this(requestURL, charset, 0);
    }

    /** timeout is used as both connect and read timeout, in milliseconds (0 = none). */
    public MultipartUtility(String requestURL, String charset, int timeout) {
        this.requestURL = requestURL;
        this.charset = charset;
        this.timeout = timeout;
    }

    /** A text field; a null value is sent as "". */
    public void addFormField(String name, String value) throws IOException {
        // Each field is "--boundary", a disposition and a content-type line, a blank line, the
        // value and CRLF, encoded now so that finish() can add up exact byte counts.
        parts.add(("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED
                + "Content-Type: text/plain; charset=" + charset + LINE_FEED + LINE_FEED
                + (value == null ? "" : value) + LINE_FEED).getBytes(charset));
    }

    /** A file part with filename = file.getName() and a content type guessed from that name. */
    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        // guessContentTypeFromName returns null when it does not recognise the name, which falls
        // back to application/octet-stream below.
        String type = URLConnection.guessContentTypeFromName(fileName);
        parts.add(("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE_FEED
                + "Content-Type: " + (type == null ? "application/octet-stream" : type) + LINE_FEED + LINE_FEED)
                .getBytes(charset));
        // Only the File reference is stored; its length is read and its bytes are streamed in
        // finish(), so the file must still exist then.
        parts.add(uploadFile);
        // This CRLF ends the file's bytes before the next boundary line.
        parts.add(LINE_FEED.getBytes(charset));
    }

    /** Sends the request and returns the reply body's lines; throws IOException on a non-2xx status. */
    public List<String> finish() throws IOException {
        // The closing boundary carries the trailing "--" that ends the multipart body.
        parts.add(("--" + boundary + "--" + LINE_FEED).getBytes(charset));
        long length = 0;
        for (Object part : parts) {
            // The length is the sum of byte arrays and current file sizes; if a file changes size
            // before it is streamed, the byte count no longer matches the declared length and the
            // write fails.
            length += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setUseCaches(false);
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Fixed-length mode sends a Content-Length and streams the body without buffering it all;
        // writing more or fewer bytes than length throws.
        conn.setFixedLengthStreamingMode(length);
        OutputStream out = conn.getOutputStream();
        try {
            // One 8 KB buffer is reused for every file part.
            byte[] buffer = new byte[8192];
            for (Object part : parts) {
                if (part instanceof File) {
                    InputStream in = new FileInputStream((File) part);
                    try {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        // Each file is closed even when the write fails partway.
                        in.close();
                    }
                } else {
                    out.write((byte[]) part);
                }
            }
        } finally {
            // The output is closed in finally, so a failed write still releases the stream before
            // the exception propagates.
            out.close();
        }
        try {
            // A non-2xx status throws before the body is read, so callers never see an error page
            // as a reply.
            int status = conn.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("Server returned non-OK status: " + status);
            }
            List<String> response = new ArrayList<>();
            // The reply is decoded with the same charset used for the request.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), charset));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    response.add(line);
                }
            } finally {
                reader.close();
            }
            return response;
        } finally {
            // disconnect() runs on both the success and the exception path.
            conn.disconnect();
        }
    }
}
