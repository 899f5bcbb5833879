// Stand-in for the app's real servers: the image work behind the cartoon and cut endpoints.
package standin;

import java.awt.image.BufferedImage;

/** Image filters of the stand-in server: cartoon look (posterise + dark edges) and background cut. */
final class Filters {
    /** Largest per-channel difference still counted as the same flat colour. */
    static final int FLAT_TOLERANCE = 6;
    /** Largest |dr|+|dg|+|db| from the border colour still counted as background. */
    static final int CUT_TOLERANCE = 60;
    /** Sobel magnitude (on smoothed luminance) above which a pixel is drawn as a dark edge. */
    static final int EDGE = 160;

    private Filters() {
    }

    /**
     * Returns an RGB cartoon of img: each channel posterised (6 levels for type 0, 4 otherwise,
     * type 2 tinted pink) and dark pixels where the luminance gradient is strong. Returns null when
     * every pixel is within FLAT_TOLERANCE of the first (nothing to cartoonify).
     */
    static BufferedImage cartoon(BufferedImage img, int type) {
        int w = img.getWidth(), h = img.getHeight();
        int[] p = img.getRGB(0, 0, w, h, null, 0, w);
        boolean flat = true;
        for (int i = 0; i < p.length && flat; i++) {
            for (int shift = 0; shift < 24; shift += 8) {
                flat &= Math.abs((p[i] >> shift & 255) - (p[0] >> shift & 255)) <= FLAT_TOLERANCE;
            }
        }
        if (flat) {
            return null;
        }
        int[] lum = new int[p.length];
        for (int i = 0; i < p.length; i++) {
            lum[i] = (299 * (p[i] >> 16 & 255) + 587 * (p[i] >> 8 & 255) + 114 * (p[i] & 255)) / 1000;
        }
        int[] soft = new int[p.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sum = 0;
                for (int d = 0; d < 9; d++) {
                    sum += at(lum, w, h, x + d % 3 - 1, y + d / 3 - 1);
                }
                soft[y * w + x] = sum / 9;
            }
        }
        int step = 255 / (type == 0 ? 5 : 3);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int gx = at(soft, w, h, x + 1, y - 1) + 2 * at(soft, w, h, x + 1, y) + at(soft, w, h, x + 1, y + 1)
                        - at(soft, w, h, x - 1, y - 1) - 2 * at(soft, w, h, x - 1, y) - at(soft, w, h, x - 1, y + 1);
                int gy = at(soft, w, h, x - 1, y + 1) + 2 * at(soft, w, h, x, y + 1) + at(soft, w, h, x + 1, y + 1)
                        - at(soft, w, h, x - 1, y - 1) - 2 * at(soft, w, h, x, y - 1) - at(soft, w, h, x + 1, y - 1);
                int rgb = 0x202020;
                if (gx * gx + gy * gy <= EDGE * EDGE) {
                    int c = p[y * w + x];
                    int r = Math.round((c >> 16 & 255) / (float) step) * step;
                    int g = Math.round((c >> 8 & 255) / (float) step) * step;
                    int b = Math.round((c & 255) / (float) step) * step;
                    if (type == 2) {
                        r = Math.min(255, r + 40);
                        b = Math.min(255, b + 20);
                    }
                    rgb = r << 16 | g << 8 | b;
                }
                p[y * w + x] = rgb;
            }
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        out.setRGB(0, 0, w, h, p, 0, w);
        return out;
    }

    /**
     * Returns an ARGB copy of img whose background is transparent: flood fill (4-neighbour) from
     * the border pixels through pixels within CUT_TOLERANCE of the mean border colour.
     */
    static BufferedImage cut(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        int[] p = img.getRGB(0, 0, w, h, null, 0, w);
        long r = 0, g = 0, b = 0, n = 0;
        for (int i = 0; i < p.length; i++) {
            if (border(i, w, h)) {
                r += p[i] >> 16 & 255;
                g += p[i] >> 8 & 255;
                b += p[i] & 255;
                n++;
            }
        }
        int bg = (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
        boolean[] seen = new boolean[p.length];
        int[] stack = new int[p.length];
        int top = 0;
        for (int i = 0; i < p.length; i++) {
            if (border(i, w, h) && close(p[i], bg)) {
                seen[i] = true;
                stack[top++] = i;
            }
        }
        while (top > 0) {
            int i = stack[--top];
            p[i] &= 0x00FFFFFF;
            int x = i % w, y = i / w;
            int[] next = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, y > 0 ? i - w : -1, y < h - 1 ? i + w : -1};
            for (int j : next) {
                if (j >= 0 && !seen[j] && close(p[j], bg)) {
                    seen[j] = true;
                    stack[top++] = j;
                }
            }
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        out.setRGB(0, 0, w, h, p, 0, w);
        return out;
    }

    private static int at(int[] a, int w, int h, int x, int y) {
        return a[Math.max(0, Math.min(h - 1, y)) * w + Math.max(0, Math.min(w - 1, x))];
    }

    private static boolean border(int i, int w, int h) {
        return i % w == 0 || i % w == w - 1 || i < w || i >= (h - 1) * w;
    }

    private static boolean close(int c, int bg) {
        return Math.abs((c >> 16 & 255) - (bg >> 16 & 255)) + Math.abs((c >> 8 & 255) - (bg >> 8 & 255))
                + Math.abs((c & 255) - (bg & 255)) <= CUT_TOLERANCE;
    }
}
