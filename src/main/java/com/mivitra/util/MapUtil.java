/*
 * Turns a map into one line of URL-encoded key=value pairs joined by commas, and parses such a
 * line back, for String keys and for Integer keys. All four public methods go through join and
 * split, so both key types share one format. Integer keys are written with String.valueOf and read
 * back with Integer.parseInt.
 */
package com.mivitra.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * String form of a map that round-trips in order: "key=value,key=value", each key and value
 * URL-encoded (UTF-8), so "_", "." and spaces in values are safe. "" (or null) is the empty map;
 * maps come back as LinkedHashMaps in the stored order.
 */
public class MapUtil {

    public static String mapToString(Map<String, String> map) {
        return join(map);
    }

    public static Map<String, String> stringToMap(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String[] entry : split(text)) {
            // A repeated key keeps the position of its first appearance in the LinkedHashMap but
            // ends up with the last value read.
            map.put(entry[0], entry[1]);
        }
        return map;
    }

    public static String mapToStringInteger(Map<Integer, String> map) {
        return join(map);
    }

    public static Map<Integer, String> stringToMapInteger(String text) {
        Map<Integer, String> map = new LinkedHashMap<>();
        for (String[] entry : split(text)) {
            // A key that is not a decimal integer makes Integer.parseInt throw
            // NumberFormatException, which ends the whole parse instead of skipping that entry.
            map.put(Integer.parseInt(entry[0]), entry[1]);
        }
        return map;
    }

    private static String join(Map<?, String> map) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<?, String> entry : map.entrySet()) {
                // The comma goes only between entries, so an empty map gives "" and a single entry
                // has no trailing comma.
                if (sb.length() > 0) {
                    sb.append(',');
                }
                // A null value is written as empty text, so it reads back as "" rather than null.
                String value = entry.getValue() == null ? "" : entry.getValue();
                // Encoding turns ',' into %2C and '=' into %3D, so split only ever sees those
                // characters as separators. A space becomes '+' and decodes back to a space.
                sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // The JVM always supports UTF-8, so this wrap exists only to satisfy the checked
            // exception.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    private static String[][] split(String text) {
        if (text == null || text.isEmpty()) {
            return new String[0][];
        }
        // String.split drops trailing empty pieces, so a trailing comma adds no entry.
        String[] pairs = text.split(",");
        String[][] entries = new String[pairs.length][];
        try {
            for (int i = 0; i < pairs.length; i++) {
                // A limit of 2 splits at the first '=' only. A piece with no '=' gets an empty
                // value, so "a" reads as a -> "".
                String[] kv = pairs[i].split("=", 2);
                entries[i] = new String[]{URLDecoder.decode(kv[0], "UTF-8"),
                        URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8")};
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return entries;
    }
}
