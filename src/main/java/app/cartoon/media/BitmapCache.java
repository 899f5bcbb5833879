/*
 * Holds bitmaps in one shared in-memory LRU cache that is bounded by a share of the heap and keyed
 * by a few fixed strings. An entry is added only once per key, and leaves through least-recent-use
 * eviction or the remove methods.
 */
package app.cartoon.media;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

public class BitmapCache {
    private static final String BACKGROUND_KEY = "_BACKGROUND";
    public static String animeKey = "_ANIME";
    public static String aiCutKey = "_AICUT";
    public static String animeStickersKey = "_ANIMESTICKERS";
    public static final BitmapCache INSTANCE = new BitmapCache();
    public static String originalKey = "_ORIGINAL";
    public LruCache<String, Bitmap> cache;

    public BitmapCache() {
        // Capacity is one eighth of the max heap in KB, and sizeOf reports each bitmap's size in KB
        // too. For example, a 256 MB heap gives 32768 KB.
        this.cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024) / 8) {
            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                // Integer division rounds down, so a bitmap under 1024 bytes counts as zero toward
                // the capacity.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public void put(String key, Bitmap bitmap) {
        // An existing entry is kept and the new bitmap is ignored, so to replace a bitmap its key
        // has to be removed first.
        if (get(key) == null) {
            cache.put(key, bitmap);
        }
    }

    public static BitmapCache getInstance() {
        return INSTANCE;
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void removeBackground(String key) {
        cache.remove(BACKGROUND_KEY);
    }

    /**
     * Removes the five named keys; entries under any other key stay until the cache evicts them.
     */
    public void clearAll() {
        cache.remove(originalKey);
        cache.remove(animeKey);
        cache.remove(animeStickersKey);
        cache.remove(aiCutKey);
        cache.remove(BACKGROUND_KEY);
    }
}
