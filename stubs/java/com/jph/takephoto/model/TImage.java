// Stand-in for TakePhoto (com.jph.takephoto), not the real library.
package com.jph.takephoto.model;

/**
 * A taken photo: the (cropped) original file and, when compression is on, the compressed file.
 */
public class TImage {

    private final String originalPath;
    private final String compressPath;

    public TImage(String originalPath, String compressPath) {
        this.originalPath = originalPath;
        this.compressPath = compressPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
