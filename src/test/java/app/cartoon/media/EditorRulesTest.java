/*
 * Exercises three editor rules on Robolectric's application context. The first is
 * EffectCatalog.isLimitReached as text saved by ImageUtils.saveText and two Prefs counters change.
 * The second is BitmapCache's refusal to overwrite a key until it is removed, and the third is
 * CameraDirectory's choice of save folder under DCIM. The gate and folder tests depend on the
 * order of their steps, since each assertion sees every file and pref written before it.
 */
package app.cartoon.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.imageutil.ImageUtils;

/** Rules under the editor: free-use gate, bitmap cache, gallery folder choice. */
@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest {

    @Test
    public void freeUseGateReadsFileCounterThenPrefs() {
        Context c = RuntimeEnvironment.getApplication();
        // With no saved text and default prefs, the gate reports reached.
        assertTrue(EffectCatalog.isLimitReached(c));
        Prefs.setTotalAiCut(c, 3);
        assertFalse(EffectCatalog.isLimitReached(c));
        // saveText writes a.txt into StoragePaths' outputDir, and from then on the saved value
        // takes part in the gate: with TotalAiCut at 3, a saved "2" reports reached and a saved
        // "3" does not.
        ImageUtils.saveText(c, "2");
        assertTrue(new File(StoragePaths.create(c).outputDir, "a.txt").exists());
        assertTrue(EffectCatalog.isLimitReached(c));
        ImageUtils.saveText(c, "3");
        assertFalse(EffectCatalog.isLimitReached(c));
        // Raising CartoonTotal to 5 with the same saved "3" turns the gate back to reached.
        Prefs.setCartoonTotal(c, 5);
        assertTrue(EffectCatalog.isLimitReached(c));
        // A non-numeric saved text, with TotalAiCut raised to 5 to match CartoonTotal, leaves the
        // gate not reached.
        ImageUtils.saveText(c, "x");
        Prefs.setTotalAiCut(c, 5);
        assertFalse(EffectCatalog.isLimitReached(c));
    }

    @Test
    public void bitmapCacheNeverReplacesUntilRemoved() {
        BitmapCache cache = new BitmapCache();
        Bitmap first = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        cache.put(BitmapCache.aiCutKey, first);
        // A second put under a key that is already held is ignored, so the first bitmap stays.
        cache.put(BitmapCache.aiCutKey, second);
        assertSame(first, cache.get(BitmapCache.aiCutKey));
        cache.put("_BACKGROUND", first);
        // A new put takes effect only after removeBackground has cleared the key.
        cache.removeBackground("_BACKGROUND");
        cache.put("_BACKGROUND", second);
        assertSame(second, cache.get("_BACKGROUND"));
        cache.clearAll();
        assertNull(cache.get(BitmapCache.aiCutKey));
        assertNull(cache.get("_BACKGROUND"));
    }

    @Test
    public void saveDirectoryPrefersCameraThenFullestDcimFolder() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Hidden and Facebook folders are passed over even though they hold the most files, so
        // with only those present the Pictures directory is returned.
        folder(dcim, ".thumbnails", 5);
        folder(dcim, "Facebook", 4);
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                CameraDirectory.getSaveDirectory());
        // Among the folders that count, the one with more files wins: Snaps with 2 beats
        // Screenshots with 1.
        folder(dcim, "Screenshots", 1);
        folder(dcim, "Snaps", 2);
        assertEquals(new File(dcim, "Snaps"), CameraDirectory.getSaveDirectory());
        // A Camera folder is chosen even when it is empty.
        folder(dcim, "Camera", 0);
        assertEquals(new File(dcim, "Camera"), CameraDirectory.getSaveDirectory());
    }

    /**
     * Creates parent/name holding the given number of empty .jpg files, which is all the
     * folder-choice assertions need.
     */
    static void folder(File parent, String name, int files) throws Exception {
        File dir = new File(parent, name);
        dir.mkdirs();
        for (int i = 0; i < files; i++) {
            new File(dir, i + ".jpg").createNewFile();
        }
    }
}
