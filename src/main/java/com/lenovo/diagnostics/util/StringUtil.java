package com.lenovo.diagnostics.util;

public class StringUtil {
    /**
     * Joins the entries one a line, e.g. a code's sources or replacements. null gives "".
     */
    public static String toString(String[] strings) {
        return strings == null ? "" : String.join("\n", strings);
    }
}
