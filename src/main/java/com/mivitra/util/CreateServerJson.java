/*
 * Produces SQL strings rather than JSON: a full dump of the local SQLite database, plus small
 * statements for exam categories, exams, study-material categories and homework. Every table name
 * goes through table(), which prefixes the stored user_code, so the same local table name maps to
 * a separate server table per code. Every value goes through quote(). Several builders put a
 * CREATE TABLE IF NOT EXISTS first so the server table exists before the first SELECT or INSERT,
 * giving two statements separated by a line feed.
 */
package com.mivitra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Builds the SQL text the app sends to its backend. Tables on the server are named
 * `<user_code>_<table>`; values are single-quoted and escaped with MySqlEscape; every statement
 * ends with ";" and a line feed.
 */
public class CreateServerJson {
    /**
     * The local database file name. GetJson opens this file directly by path instead of through an
     * adapter.
     */
    public static final String DATABASE_NAME = "com.mivitra.tuitionclassmanagementsystem.db";
    public Context context;
    public SharedPreferences preferences;
    /**
     * Used by quote(); the escaping rules are MySqlEscape's.
     */
    private final MySqlEscape escape = new MySqlEscape();

    public CreateServerJson(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
    }

    private String table(String name) {
        // Example: user_code "A1" and name "fee" give `A1_fee`, wrapped in backticks so the name
        // is quoted as an identifier.
        return "`" + preferences.getString("user_code", "") + "_" + name + "`";
    }

    private String quote(String value) {
        // GetJson writes NULL itself and calls this only for non-null values.
        return "'" + escape.escapeStringForMySQL(value) + "'";
    }

    /**
     * The whole local database as a script that replaces the server copy, deterministic for the
     * same data: for each table (by name) a CREATE TABLE IF NOT EXISTS, a DELETE of all rows and
     * one INSERT per row (in rowid order), one statement per ";\n". Integer-typed columns become
     * BIGINT, all others TEXT; every value is a quoted string or NULL. "" when there is no database.
     */
    public String GetJson() {
        File dbFile = context.getDatabasePath(DATABASE_NAME);
        if (!dbFile.exists()) {
            return "";
        }
        StringBuilder sql = new StringBuilder();
        // Opened read-only and separately from the app's adapters. The finally block closes it
        // even when a query throws.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            // Skips SQLite's internal tables and Android's android_metadata table. Ordering by
            // name keeps the table order stable between runs.
            Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name<>'android_metadata' ORDER BY name", null);
            while (tables.moveToNext()) {
                String name = tables.getString(0);
                StringBuilder columns = new StringBuilder();
                StringBuilder definitions = new StringBuilder();
                // table_info lists columns in declaration order, the same order SELECT * returns
                // them, so the INSERT column list lines up with the values.
                Cursor info = db.rawQuery("PRAGMA table_info(`" + name + "`)", null);
                while (info.moveToNext()) {
                    // One separator per column is reused for both builders, so the name list and
                    // the definition list stay in step.
                    String separator = columns.length() > 0 ? ", " : "";
                    String column = "`" + info.getString(info.getColumnIndex("name")) + "`";
                    String type = info.getString(info.getColumnIndex("type"));
                    columns.append(separator).append(column);
                    definitions.append(separator).append(column)
                            .append(type != null && type.toUpperCase().contains("INT") ? " BIGINT" : " TEXT");
                }
                info.close();
                sql.append("CREATE TABLE IF NOT EXISTS ").append(table(name)).append(" (").append(definitions).append(");\n");
                // Running DELETE after the create replaces the server rows with the local ones
                // each time. An existing server table keeps its old column definitions.
                sql.append("DELETE FROM ").append(table(name)).append(";\n");
                // rowid order makes the output identical for unchanged data.
                Cursor rows = db.rawQuery("SELECT * FROM `" + name + "` ORDER BY rowid", null);
                while (rows.moveToNext()) {
                    sql.append("INSERT INTO ").append(table(name)).append(" (").append(columns).append(") VALUES (");
                    for (int i = 0; i < rows.getColumnCount(); i++) {
                        // getString reads any stored type as text, so numbers go out quoted, e.g.
                        // the integer 5 is written as '5'.
                        sql.append(i > 0 ? ", " : "").append(rows.isNull(i) ? "NULL" : quote(rows.getString(i)));
                    }
                    sql.append(");\n");
                }
                rows.close();
            }
            tables.close();
        } finally {
            db.close();
        }
        return sql.toString();
    }

    public String DeleteExamCategory(String categoryId) {
        // Removes only the category row. Exams in online_exam_details that point at it are not
        // touched here.
        return "DELETE FROM " + table("online_exam_category") + " WHERE category_id=" + quote(categoryId) + ";";
    }

    public String DeleteExamDetails(String examId) {
        return "DELETE FROM " + table("online_exam_details") + " WHERE exam_id=" + quote(examId) + ";";
    }

    /** examName arrives already escaped and is used as it is. */
    public String UpdateExamDetails(String examId, String examName, String examTime, String examStatus, String examAttempt) {
        return "UPDATE " + table("online_exam_details") + " SET `exam_name`='" + examName + "',`exam_time`=" + quote(examTime)
                + ",`exam_status`=" + quote(examStatus) + ",`exam_attempt`=" + quote(examAttempt)
                + " WHERE exam_id=" + quote(examId) + ";";
    }

    /** The batch's homework set for one "yyyy-MM-dd" date. */
    public String GetHomework(String batchId, String date) {
        // Both filters compare text, because AddHomework creates these columns as TEXT. The date
        // has to match the stored string exactly.
        return "SELECT homework_id, homework_subject, homework_topic, homework_note, homework_type, homework_date, submission_date FROM "
                + table("homework_details") + " WHERE batch_id=" + quote(batchId) + " AND homework_date=" + quote(date)
                + " ORDER BY homework_id;";
    }

    public String DeleteHomework(String homeworkId) {
        return "DELETE FROM " + table("homework_details") + " WHERE homework_id=" + quote(homeworkId) + ";";
    }

    /** One homework of a batch; the table lives only on the server and is made on first use. */
    public String AddHomework(String batchId, String subject, String topic, String note, String type, String date, String submissionDate) {
        // Create then insert, in one string. homework_id comes from AUTO_INCREMENT and so is left
        // out of the column list.
        return "CREATE TABLE IF NOT EXISTS " + table("homework_details") + " (homework_id BIGINT AUTO_INCREMENT PRIMARY KEY, batch_id TEXT,"
                + " homework_subject TEXT, homework_topic TEXT, homework_note TEXT, homework_type TEXT, homework_date TEXT, submission_date TEXT);\n"
                + "INSERT INTO " + table("homework_details") + " (batch_id, homework_subject, homework_topic, homework_note, homework_type,"
                + " homework_date, submission_date) VALUES (" + quote(batchId) + ", " + quote(subject) + ", " + quote(topic) + ", " + quote(note)
                + ", " + quote(type) + ", " + quote(date) + ", " + quote(submissionDate) + ");";
    }

    /** Server-only category tables (online_exam_category, study_material_category), made on first use. */
    private String categoryTable(String name) {
        // The trailing line feed separates this statement from the one the caller appends.
        return "CREATE TABLE IF NOT EXISTS " + table(name) + " (category_id BIGINT AUTO_INCREMENT PRIMARY KEY, category_name TEXT,"
                + " category_status TEXT, category_batches_id TEXT);\n";
    }

    public String GetCategories(String name) {
        // Example: name "study_material_category" with code A1 yields a create for
        // `A1_study_material_category`, then a select ordered by category_id.
        return categoryTable(name) + "SELECT category_id, category_name, category_status, category_batches_id FROM " + table(name)
                + " ORDER BY category_id;";
    }

    /** A new category is ACTIVE for all batches ("NA"). */
    public String AddCategory(String name, String categoryName) {
        return categoryTable(name) + "INSERT INTO " + table(name) + " (category_name, category_status, category_batches_id) VALUES ("
                + quote(categoryName) + ", 'ACTIVE', 'NA');";
    }

    /** The online exams of one category (online_exam_details.category_id). */
    public String GetExams(String categoryId) {
        // Creating the table first means a category with no exams yet gives an empty result
        // instead of a missing-table error.
        return "CREATE TABLE IF NOT EXISTS " + table("online_exam_details") + " (exam_id BIGINT AUTO_INCREMENT PRIMARY KEY, category_id TEXT,"
                + " exam_name TEXT, exam_time TEXT, exam_status TEXT, exam_attempt TEXT);\n"
                + "SELECT exam_id, exam_name, exam_time, exam_status, exam_attempt FROM " + table("online_exam_details")
                + " WHERE category_id=" + quote(categoryId) + " ORDER BY exam_id;";
    }

    /** A new online exam of one category, into the table GetExams made. */
    public String AddExam(String categoryId, String examName, String examTime, String examStatus, String examAttempt) {
        // exam_id is left to AUTO_INCREMENT, and every other value goes through quote().
        return "INSERT INTO " + table("online_exam_details") + " (category_id, exam_name, exam_time, exam_status, exam_attempt) VALUES ("
                + quote(categoryId) + ", " + quote(examName) + ", " + quote(examTime) + ", " + quote(examStatus) + ", " + quote(examAttempt) + ");";
    }
}
