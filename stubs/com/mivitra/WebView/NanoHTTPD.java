// Stand-in for the project's missing 1.x-style NanoHTTPD (Properties-based serve, listening from the
// constructor), written over the served fi.iki.elonen.NanoHTTPD 2.3.1, which does the real serving.
package com.mivitra.WebView;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {

    private AssetManager assets;
    private File wwwroot;

    /** Serves the app's assets as static files and starts listening on the port. */
    public NanoHTTPD(int port, AssetManager assets, Context ctx) throws IOException {
        super(port);
        // ctx is neither kept nor used.
        this.assets = assets;
        start();
    }

    /** Serves the files under wwwroot and starts listening on the port. */
    public NanoHTTPD(int port, File wwwroot) throws IOException {
        super(port);
        this.wwwroot = wwwroot;
        start();
    }

    /** The constructors already listen, so a later start() while alive does nothing. */
    @Override
    public void start(int timeout, boolean daemon) throws IOException {
        if (!isAlive()) {
            super.start(timeout, daemon);
        }
    }

    /** Hands each request to the 1.x serve with its headers, parameters and uploaded files. */
    @Override
    public fi.iki.elonen.NanoHTTPD.Response serve(IHTTPSession session) {
        Map<String, String> body = new HashMap<>();
        try {
            if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) {
                session.parseBody(body);
            }
        } catch (Exception e) {
            return new Response("400 Bad Request", MIME_PLAINTEXT, "BAD REQUEST: " + e.getMessage());
        }
        Properties header = new Properties();
        header.putAll(session.getHeaders());
        Properties parms = new Properties();
        for (Map.Entry<String, String> p : session.getParms().entrySet()) {
            parms.setProperty(p.getKey(), p.getValue() == null ? "" : p.getValue());
        }
        Properties files = new Properties();
        files.putAll(body);
        return serve(session.getUri(), session.getMethod().name(), header, parms, files);
    }

    /** Serves the static file at uri from the assets or wwwroot ("/" gives index.html), else 404. */
    public Response serve(String uri, String method, Properties header, Properties parms, Properties files) {
        String path = uri.replaceFirst("^/+", "");
        // A folder path such as "/docs/" serves "docs/index.html" or a 404; no directory listing
        // is made.
        if (path.isEmpty() || path.endsWith("/")) {
            path += "index.html";
        }
        // Refuses any path holding "..", e.g. "a..b.html", not only paths that climb out of a
        // folder.
        if (path.contains("..")) {
            return new Response("403 Forbidden", MIME_PLAINTEXT, "FORBIDDEN");
        }
        try {
            InputStream data = assets != null ? assets.open(path) : new FileInputStream(new File(wwwroot, path));
            // The length is not known (-1), so the library sends the stream chunked.
            return new Response("200 OK", getMimeTypeForFile(path), data);
        } catch (IOException e) {
            return new Response("404 Not Found", MIME_PLAINTEXT, "Error 404, file not found.");
        }
    }

    /** A response whose status is given as in HTTP, e.g. "200 OK". */
    public static class Response extends fi.iki.elonen.NanoHTTPD.Response {

        public Response(String status, String mimeType, String txt) {
            this(status, mimeType, txt.getBytes(StandardCharsets.UTF_8));
        }

        private Response(String status, String mimeType, byte[] bytes) {
            super(status(status), mimeType, new ByteArrayInputStream(bytes), bytes.length);
        }

        public Response(String status, String mimeType, InputStream data) {
            super(status(status), mimeType, data, -1);
        }

        private static IStatus status(final String status) {
            return new IStatus() {
                @Override
                public String getDescription() {
                    return status;
                }

                @Override
                public int getRequestStatus() {
                    // The code is the text before the first space, e.g. "404 Not Found" gives 404;
                    // a status without a leading number throws NumberFormatException.
                    return Integer.parseInt(status.split(" ")[0]);
                }
            };
        }
    }
}
