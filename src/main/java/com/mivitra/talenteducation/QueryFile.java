/*
 * Turns a query string into a temporary .sql file in the app's cache directory, encoded as UTF-8,
 * for callers that upload a file rather than plain text.
 */
package com.mivitra.talenteducation;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes one SQL query to its own file (UTF-8) so it can be sent as a file part. */
public class QueryFile {
    public Context context;

    public QueryFile(Context context) {
        this.context = context;
    }

    /** A new file in the cache dir holding the query; a fresh file per call so requests never share one. */
    public File getFile(String query) throws IOException {
        // createTempFile puts a unique part between prefix and suffix, e.g. query123.sql. The
        // caller owns the file, since nothing here deletes it.
        File file = File.createTempFile("query", ".sql", context.getCacheDir());
        FileOutputStream stream = new FileOutputStream(file);
        try {
            stream.write(query.getBytes("UTF-8"));
        } finally {
            stream.close();
        }
        return file;
    }
}
