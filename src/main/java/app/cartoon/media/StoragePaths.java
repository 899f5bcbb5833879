/*
 * Builds every folder path once in the constructor from getExternalFilesDir(DIRECTORY_PICTURES),
 * so an instance is a fixed set of strings. create is a static factory that calls the constructor.
 */
package app.cartoon.media;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * All paths sit under the app's external Pictures directory. They are only strings; no folder is
 * created here.
 */
public class StoragePaths {
    public final String backgroundsDir;
    public final String cameraOutputDir;
    public final String effectOutputDir;
    public final String framesDir;
    public final String framesWatermarkedDir;
    public final String outputDir;
    public final String picturesDir;
    public final String recentPicksDir;
    public final String viewCreationDir;
    public final String watermarkedCreationDir;

    public StoragePaths(Context context) {
        // If getExternalFilesDir returns null because shared storage is unavailable, toString
        // throws and no instance is built.
        picturesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
        // Names starting with a dot are hidden by most file browsers; the two frames folders are
        // not.
        recentPicksDir = picturesDir + File.separator + ".RecentPicks";
        outputDir = picturesDir + File.separator + ".OUTPUT";
        backgroundsDir = picturesDir + File.separator + ".Backgrounds";
        viewCreationDir = picturesDir + File.separator + ".ViewCreation";
        watermarkedCreationDir = picturesDir + File.separator + ".WatermarkedCreation";
        cameraOutputDir = picturesDir + File.separator + ".CameraOutput";
        effectOutputDir = picturesDir + File.separator + ".EffectOutput";
        framesDir = picturesDir + File.separator + "frames";
        framesWatermarkedDir = picturesDir + File.separator + "framesWatermarked";
    }

    /**
     * The name is appended as given, after a single separator.
     */
    public String resolveEffectOutput(String name) {
        // Example: "a.png" gives effectOutputDir, a separator, then a.png. A name with its own
        // leading separator produces a doubled separator.
        return effectOutputDir + File.separator + name;
    }

    public static StoragePaths create(Context context) {
        return new StoragePaths(context);
    }
}
