package com.velmeren.room.entity;

/**
 * Callers can compare these codes by size because each higher value is a worse quality.
 */
public class TKBaseStatsReport {
    public static final int TK_NET_QUALITY_EXCELLENT = 1; //质量极好
    public static final int TK_NET_QUALITY_GOOD = 2; //用户主观感觉和 Excellent 差不多，但码率可能略低于 Excellent
    public static final int TK_NET_QUALITY_ACCEPTED = 3; //用户主观感受有瑕疵，但不影响沟通
    public static final int TK_NET_QUALITY_BAD = 4; //勉强能沟通。但不顺畅
    public static final int TK_NET_QUALITY_VERYBAD = 5; //网络质量非常差，基本不能沟通
    public static final int TK_NET_QUALITY_DOWN = 6; //完全无法沟通

    /**
     * Base record for per-stream statistics that subclasses extend. It holds four shared counters
     * and network-quality constants that run from 1 (best) to 6 (no communication). Subclasses
     * override clear() and call super.clear() first, so one call zeroes both the base and the
     * subclass fields. toString() gives comma-joined "name = value" pairs that subclasses append
     * to.
     */
    public long bitsPerSecond;       // 码率，单位 bps
    public long packetsLost;            // 丢包数，单位 packet(包)
    public long totalPackets;          // 传输的包总数，单位 packet(包)
    public long currentDelay;     // 当前延时，单位 ms

    /**
     * Protected, so only subclasses and this package can reset a report; after the call a fresh
     * report prints "bitsPerSecond = 0,packetsLost = 0,totalPackets = 0,currentDelay = 0".
     */
    protected void clear() {
        bitsPerSecond = 0;
        packetsLost = 0;
        totalPackets = 0;
        currentDelay = 0;
    }

    @Override
    public String toString() {
        return "bitsPerSecond = " + bitsPerSecond +
                ",packetsLost = " + packetsLost +
                ",totalPackets = " + totalPackets +
                ",currentDelay = " + currentDelay;
    }
}
