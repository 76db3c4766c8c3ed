/*
 * Stand-in for the org.zoeey library's KeyValueFile, written from melreno.Main's calls; see
 * README.md.
 */
package org.zoeey.util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads UTF-8 files of key=value lines; blank lines and lines starting with # are skipped.
 */
public class KeyValueFile {

    public static Map<String, String> toMap(File file) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        for (String line : TextFileHelper.read(file).split("\r?\n")) {
            line = line.trim();
            int eq = line.indexOf('=');
            if (line.length() == 0 || line.startsWith("#") || eq < 0) {
                continue;
            }
            map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        return map;
    }
}
