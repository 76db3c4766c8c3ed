/*
 * Stand-in for the org.zoeey library's StringHelper, written from melreno.Main's calls; see
 * README.md.
 */
package org.zoeey.util;

public class StringHelper {

    /**
     * Replaces every occurrence of search; text comes back unchanged when search is absent, even
     * if replacement is null.
     */
    public static String replace(String text, String search, String replacement) {
        if (text.indexOf(search) < 0) {
            return text;
        }
        return text.replace(search, replacement);
    }

    public static String subString(String str, int begin, int end) {
        return str.substring(begin, end);
    }
}
