package com.zalnotra.weplayer.weplayer;

/**
 * 播放器设置：是否缓存、是否用 SurfaceView 渲染（否则 TextureView）
 */
public class PlayerConfig {

    public final boolean enableCache;
    public final boolean usingSurfaceView;

    private PlayerConfig(Builder builder) {
        enableCache = builder.enableCache;
        usingSurfaceView = builder.usingSurfaceView;
    }

    public static class Builder {
        private boolean enableCache;
        private boolean usingSurfaceView;

        public Builder enableCache() {
            enableCache = true;
            return this;
        }

        public Builder usingSurfaceView() {
            usingSurfaceView = true;
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}
