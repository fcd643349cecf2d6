// Working replacement for TakePhoto's CompressConfig: how far a picked image is shrunk.
package com.jph.takephoto.compress;

import java.io.Serializable;

public class CompressConfig implements Serializable {
    /** Longest side, in pixels, of the compressed image. */
    public final int maxPixel;
    /** Size in bytes the JPEG quality is lowered to reach. */
    public final int maxSize;

    private CompressConfig(int maxPixel, int maxSize) {
        this.maxPixel = maxPixel;
        this.maxSize = maxSize;
    }

    public static CompressConfig ofDefaultConfig() {
        return new CompressConfig(1200, 100 * 1024);
    }
}
