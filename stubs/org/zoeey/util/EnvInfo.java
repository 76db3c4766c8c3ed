/*
 * Stand-in for the org.zoeey library's EnvInfo, written from melreno.Main's calls; see README.md.
 */
package org.zoeey.util;

public class EnvInfo {

    public static String getLineSeparator() {
        return System.getProperty("line.separator");
    }
}
