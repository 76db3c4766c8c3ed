/*
 * Stand-in for the org.zoeey library's TimeMeasurer, written from melreno.Main's calls; see
 * README.md.
 */
package org.zoeey.util;

public class TimeMeasurer {

    private long startTime;
    private long stopTime;

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        stopTime = System.currentTimeMillis();
    }

    /**
     * Milliseconds between start() and stop().
     */
    public long spend() {
        return stopTime - startTime;
    }
}
