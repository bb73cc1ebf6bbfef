// Stand-in for SQLiteToExcel (com.ajts.androidmads.library): exports every table of an app database
// to an .xls workbook, one sheet per table, written with the served Apache POI HSSF.
package com.ajts.androidmads.library;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.WorkbookUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class SQLiteToExcel {

    public interface ExportListener {
        void onStart();

        void onCompleted(String filePath);

        void onError(Exception e);
    }

    private final File dbFile;
    private final String exportPath;

    public SQLiteToExcel(Context context, String dbName, String exportPath) {
        this.dbFile = context.getDatabasePath(dbName);
        this.exportPath = exportPath;
    }

    /**
     * Calls onStart at once, writes exportPath/fileName on a worker thread and then reports
     * onCompleted(path) or onError(e) on the main thread.
     */
    public void exportAllTables(final String fileName, final ExportListener listener) {
        listener.onStart();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String path = writeWorkbook(new File(exportPath, fileName));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCompleted(path);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    /** One sheet per table (not android_metadata, sqlite_sequence): column names, then rows as text. */
    private String writeWorkbook(File file) throws Exception {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (HSSFWorkbook workbook = new HSSFWorkbook()) {
            Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' "
                    + "AND name NOT IN ('android_metadata', 'sqlite_sequence') ORDER BY name", null);
            while (tables.moveToNext()) {
                String table = tables.getString(0);
                Sheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(table));
                Cursor rows = db.rawQuery("SELECT * FROM \"" + table.replace("\"", "\"\"") + "\"", null);
                Row header = sheet.createRow(0);
                for (int c = 0; c < rows.getColumnCount(); c++) {
                    header.createCell(c).setCellValue(rows.getColumnName(c));
                }
                while (rows.moveToNext()) {
                    Row row = sheet.createRow(rows.getPosition() + 1);
                    for (int c = 0; c < rows.getColumnCount(); c++) {
                        row.createCell(c).setCellValue(rows.isNull(c) ? "" : rows.getString(c));
                    }
                }
                rows.close();
            }
            tables.close();
            try (OutputStream out = new FileOutputStream(file)) {
                workbook.write(out);
            }
        } finally {
            db.close();
        }
        return file.getPath();
    }
}
