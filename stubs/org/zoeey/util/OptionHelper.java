/*
 * Stand-in for the org.zoeey library's OptionHelper, written from melreno.Main's calls; see
 * README.md.
 */
package org.zoeey.util;

/**
 * Command-line options given as -short or --long, with their value in the next argument.
 */
public class OptionHelper {

    private final String[] args;

    public OptionHelper(String[] args) {
        this.args = args;
    }

    private int indexOf(String shortName, String longName) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-" + shortName) || args[i].equals("--" + longName)) {
                return i;
            }
        }
        return -1;
    }

    public boolean hasOpt(String shortName, String longName) {
        return indexOf(shortName, longName) >= 0;
    }

    /**
     * The argument after the option, or null when the option or its value is missing.
     */
    public String getOpt(String shortName, String longName) {
        int i = indexOf(shortName, longName);
        return i >= 0 && i + 1 < args.length ? args[i + 1] : null;
    }
}
