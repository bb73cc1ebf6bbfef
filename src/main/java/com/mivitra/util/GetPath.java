/*
 * Resolves the base directory for the app's saved files and makes sure it exists before callers
 * add subfolders such as TCMS/Academy.
 */
package com.mivitra.util;

import android.content.Context;

import java.io.File;

/** The app's files root on external storage; callers build "TCMS/..." below it. */
public class GetPath {

    /** Absolute path of the app-specific external files dir, no trailing separator; created if missing. */
    public static String MainDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
