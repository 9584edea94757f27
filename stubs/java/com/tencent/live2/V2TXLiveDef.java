// Stand-in for the live player SDK's definitions (its player and service can't be had here).
package com.tencent.live2;

public class V2TXLiveDef {

    public enum V2TXLiveFillMode { V2TXLiveFillModeFill, V2TXLiveFillModeFit }

    public static class V2TXLivePlayerStatistics {
        private V2TXLivePlayerStatistics() {
        }
    }

    public static class V2TXLiveVideoFrame {
        private V2TXLiveVideoFrame() {
        }
    }

    private V2TXLiveDef() {
    }
}
