// Part of the stand-in for the app's backend: runs the SQL text the app sends (create_database,
// student_data_go) on the academy's `<code>_<table>` tables in an embedded H2 database.
package backend;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class AcademySql {
    private static final Pattern TABLE = Pattern.compile(
            "(?i)\\b(?:from|into|update|table|join)\\s+(?:if\\s+(?:not\\s+)?exists\\s+)?`?([\\w$]+)`?");

    /** Splits on ';' outside quotes. Literals are standard SQL ('' for a quote, backslash is plain), as MySqlEscape writes them. */
    static List<String> statements(String sql) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        char quote = 0;
        for (char c : sql.toCharArray()) {
            if (quote == 0 && c == ';') {
                add(out, cur);
                continue;
            }
            if (quote == 0 && (c == '\'' || c == '`' || c == '"')) quote = c;
            else if (c == quote) quote = 0;
            cur.append(c);
        }
        add(out, cur);
        return out;
    }

    private static void add(List<String> out, StringBuilder cur) {
        String s = cur.toString().trim();
        if (!s.isEmpty()) out.add(s);
        cur.setLength(0);
    }

    /** Every table a statement names must belong to the academy (`<academy>_...`). */
    static void checkTables(String statement, String academy) throws SQLException {
        Matcher m = TABLE.matcher(statement.replaceAll("'(?:[^']|'')*'", "''"));
        while (m.find()) {
            if (!m.group(1).toLowerCase().startsWith(academy.toLowerCase() + "_")) {
                throw new SQLException("Table " + m.group(1) + " does not belong to academy " + academy);
            }
        }
    }

    /** Runs the statements in one transaction; returns the rows of the last query (empty if none). */
    static List<Map<String, Object>> run(Connection db, String academy, String sql) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (Statement st = db.createStatement()) {
            db.setAutoCommit(false);
            for (String s : statements(sql)) {
                checkTables(s, academy);
                if (st.execute(s)) rows = rows(st.getResultSet());
            }
            db.commit();
        } catch (SQLException e) {
            db.rollback();
            throw e;
        } finally {
            db.setAutoCommit(true);
        }
        return rows;
    }

    /**
     * Replaces the academy's copy of the uploaded tables: drops the tables the text creates, then runs
     * it. Tables that live only on the server (homework, online exams, study material) stay.
     */
    static void load(Connection db, String academy, String sql) throws SQLException {
        StringBuilder drop = new StringBuilder();
        List<String> created = new ArrayList<>();
        Matcher m = Pattern.compile("(?i)create\\s+table\\s+(?:if\\s+not\\s+exists\\s+)?`?([\\w$]+)`?").matcher(sql);
        while (m.find()) created.add(m.group(1).toLowerCase());
        try (Statement st = db.createStatement();
             ResultSet rs = st.executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = CURRENT_SCHEMA")) {
            while (rs.next()) {
                String t = rs.getString(1);
                if (t.toLowerCase().startsWith(academy.toLowerCase() + "_") && created.contains(t.toLowerCase())) drop.append("DROP TABLE `").append(t).append("`;");
            }
        }
        run(db, academy, drop + sql);
    }

    static List<Map<String, Object>> rows(ResultSet rs) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<>();
        ResultSetMetaData md = rs.getMetaData();
        while (rs.next()) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int c = 1; c <= md.getColumnCount(); c++) {
                String v = rs.getString(c);
                row.put(md.getColumnLabel(c).toLowerCase(), v == null ? "" : v);
            }
            rows.add(row);
        }
        return rows;
    }
}
