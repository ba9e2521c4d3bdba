// Stand-in for TakePhoto (com.jph.takephoto), not the real library.
package com.jph.takephoto.compress;

/**
 * Limits for compressing a taken photo: longest side in pixels and file size in bytes.
 */
public class CompressConfig {

    private int maxPixel = 1200;
    private int maxSize = 100 * 1024;

    private CompressConfig() {
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
