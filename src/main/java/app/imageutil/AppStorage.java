/*
 * Builds the AI cut screen's folder paths from the app's external Pictures directory on each
 * construction; both static factories just call the constructor.
 */
package app.imageutil;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import app.cartoon.media.StoragePaths;

/**
 * Folders and file name suffixes of the AI cut screen, under the app's external Pictures
 * directory. They are only strings; no folder is created here.
 */
public class AppStorage {
    /** Scaled copy of the photo sent to the cut server; deleted when the reply arrives. */
    public final String cacheDir;
    /**
     * Suffixes are appended to a base file name to tell the cached, cut and bitmap versions apart.
     */
    public final String cacheSuffix = "_cache";
    /** Saved cut-outs, returned to the editor as "path". */
    public final String outputDir;
    public final String outputSuffix = "_cut";
    public final String bitmapDir;
    public final String bitmapSuffix = "_bitmap";
    /**
     * Folder of the free-use counter file a.txt (ImageUtils.saveText/readSavedText); the same
     * folder EffectCatalog.readStoredCounter reads: StoragePaths outputDir.
     */
    public final String folderPath;

    public AppStorage(Context context) {
        String picturesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
        // The leading dots make these hidden folders for most file browsers and media scanners.
        cacheDir = picturesDir + File.separator + ".AICutCache";
        outputDir = picturesDir + File.separator + ".AICut";
        bitmapDir = picturesDir + File.separator + ".AICutBitmaps";
        // Taken from StoragePaths rather than from the Pictures directory, so the counter lives
        // beside the other outputs.
        folderPath = StoragePaths.create(context).outputDir;
    }

    public static AppStorage getStorage(Context context) {
        return new AppStorage(context);
    }

    public static AppStorage from(Context context) {
        return new AppStorage(context);
    }
}
