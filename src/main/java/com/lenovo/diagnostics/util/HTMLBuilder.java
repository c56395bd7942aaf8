/*
 * Wraps strings in HTML tags with String.format. Contents are inserted as given, without escaping,
 * so callers must escape any text themselves.
 */
package com.lenovo.diagnostics.util;

/**
 * Helper class for generating HTML to pass into WebViews
 */

public class HTMLBuilder {
    public static String div(String contained) {
        return String.format("<div>%s</div>", contained);
    }
    /**
     * level goes into both tags unchecked, so a level of 7 yields h7.
     */
    public static String heading(int level, String contained) {
        return String.format("<h%d>%s</h%d>", level, contained, level);
    }

    public static String p(String contained) {
        return String.format("<p>%s</p>", contained);
    }

    public static String img(String path) {
        return String.format("<img src=\"%s\" />", path);
    }

    public static String strong(String contained) {
        return String.format("<strong>%s</strong>", contained);
    }

    /**
     * Each array element becomes one li inside a single ul; an empty array yields an empty ul.
     */
    public static String list(String[] contained) {
        StringBuilder sb = new StringBuilder();
        sb.append("<ul>");
        for(String s : contained) {
            sb.append(String.format("<li>%s</li>", s));
        }
        return sb.append("</ul>").toString();
    }
}
