package com.misarel.everisk.checkers;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A message to the server: what a checker found ("upload") or a request of the
 * "download" or "keepalive" channel. Older messages come first.
 */
public class CheckerMsg implements Comparable<CheckerMsg> {
    private static final AtomicLong sequence = new AtomicLong();
    public final String id;
    public final String type;
    public final String checkerName;
    public final String content;
    public final String extra;
    public final boolean persistent;
    private volatile boolean stored = false;
    private volatile String data = null;

    public CheckerMsg(String type, String checkerName, String content) {
        this(String.format("%013d%06d", System.currentTimeMillis(), sequence.incrementAndGet() % 1000000),
                type, checkerName, content, String.valueOf(System.currentTimeMillis()));
    }

    public CheckerMsg(String id, String type, String checkerName, String content, String extra) {
        this.id = id;
        this.type = type;
        this.checkerName = checkerName;
        this.content = content;
        this.extra = extra;
        this.persistent = "upload".equals(type);
    }

    public final boolean isStored() {
        return stored;
    }

    public final void setStored(boolean stored) {
        this.stored = stored;
    }

    public final String getData() {
        return data;
    }

    public final void setData(String data) {
        this.data = data;
    }

    @Override
    public final int compareTo(CheckerMsg other) {
        return id.compareTo(other.id);
    }

    @Override
    public String toString() {
        return new StringBuilder("CheckerMsg{id=").append(id).append(", type=").append(type)
                .append(", checkerName=").append(checkerName).append(", content=").append(content)
                .append(", extra=").append(extra).append('}').toString();
    }
}
