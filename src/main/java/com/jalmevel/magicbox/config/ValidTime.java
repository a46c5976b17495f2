/*
 * Persisted daily time window, given as a start and end hour and minute and keyed by timestamp.
 * The four window fields are set only through the four-argument constructor; the no-argument one
 * leaves them and timestamp at zero.
 */
package com.jalmevel.magicbox.config;

public class ValidTime {


    @cn.belmenix.core.annotation.PrimaryKey private long timestamp = 0L;

    private int startH;
    private int startM;
    private int endH;
    private int endM;

    public ValidTime() {
    }

    public ValidTime(int startH, int startM, int endH, int endM) {
        this.startH = startH;
        this.startM = startM;
        this.endH = endH;
        this.endM = endM;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getStartH() {
        return startH;
    }

    public int getStartM() {
        return startM;
    }

    public int getEndH() {
        return endH;
    }

    public int getEndM() {
        return endM;
    }
}
