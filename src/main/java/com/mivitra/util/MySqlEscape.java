/*
 * Doubles every single quote so text can sit inside a single-quoted SQL literal, so it's becomes
 * it''s and null becomes "".
 */
package com.mivitra.util;

/**
 * Escapes text for use inside a single-quoted SQL string literal that the backend executes.
 * Uses the standard SQL form (a quote is doubled), which both MySQL and the backend's database
 * accept; backslashes are left as they are. Null gives "".
 */
public class MySqlEscape {

    public MySqlEscape() {
    }

    public String escapeStringForMySQL(String s) {
        return s == null ? "" : s.replace("'", "''");
    }
}
