/*
 * Scans every pixel once and grows a bounding box around those with non-zero alpha, so the cost is
 * w times h.
 */
package com.km.autobackgroundremover_native;

/**
 * Bounds of the visible part of an image (a plain Java version of the native helper).
 */
public class AutoBgRemoverNdkClass {

    /**
     * Returns {left, right, top, bottom} of the pixels whose alpha is not 0, in a row-major ARGB
     * array of w x h; right and bottom are exclusive, so right - left is the width. With no such
     * pixel it returns {0, 0, 0, 0}.
     */
    public static int[] CropTransparentArea(int[] pixels, int w, int h) {
        // Bounds start inverted (left = w, right = 0) so the first visible pixel sets all four.
        int left = w, right = 0, top = h, bottom = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if ((pixels[y * w + x] >>> 24) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x + 1);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y + 1);
                }
            }
        }
        // right rises above 0 only when some pixel was found; e.g. a 3x2 image with only (1,0)
        // visible gives {1, 2, 0, 1}.
        return right == 0 ? new int[]{0, 0, 0, 0} : new int[]{left, right, top, bottom};
    }
}
