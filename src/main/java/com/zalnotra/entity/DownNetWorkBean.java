/*
 * Holds one peer's downstream network figures: bit rate, packets lost, total packets and current
 * delay. The constructor sets all of them together, and setters change them one at a time.
 */
package com.zalnotra.entity;

public class DownNetWorkBean {
    private String peerId;
    private long bitsPerSecond;
    /**
     * Lost and total packets are kept as separate counts, and no ratio is computed here. Dividing
     * them needs a check for a zero total; for example, 5 lost of 200 gives 0.025, or 2.5 percent.
     */
    private long packetsLost;
    private long totalPackets;
    private long currentDelay;

    public DownNetWorkBean(String peerId, long bitsPerSecond, long packetsLost, long totalPackets, long currentDelay) {
        this.peerId = peerId;
        this.bitsPerSecond = bitsPerSecond;
        this.packetsLost = packetsLost;
        this.totalPackets = totalPackets;
        this.currentDelay = currentDelay;
    }

    public String getPeerId() {
        return peerId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public long getBitsPerSecond() {
        return bitsPerSecond;
    }

    public void setBitsPerSecond(long bitsPerSecond) {
        this.bitsPerSecond = bitsPerSecond;
    }

    public long getPacketsLost() {
        return packetsLost;
    }

    public void setPacketsLost(long packetsLost) {
        this.packetsLost = packetsLost;
    }

    public long getTotalPackets() {
        return totalPackets;
    }

    public void setTotalPackets(long totalPackets) {
        this.totalPackets = totalPackets;
    }

    public long getCurrentDelay() {
        return currentDelay;
    }

    public void setCurrentDelay(long currentDelay) {
        this.currentDelay = currentDelay;
    }

    /**
     * Quotes only peerId; the four long counters print as bare digits.
     */
    @Override
    public String toString() {
        return "DownNetWorkBean{" +
                "peerId='" + peerId + '\'' +
                ", bitsPerSecond=" + bitsPerSecond +
                ", packetsLost=" + packetsLost +
                ", totalPackets=" + totalPackets +
                ", currentDelay=" + currentDelay +
                '}';
    }
}
