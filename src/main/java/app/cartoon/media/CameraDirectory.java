/*
 * Chooses the folder for saved images. It uses DCIM/Camera when that exists as a directory.
 * Otherwise it takes the DCIM sub-folder with the most entries, apart from two excluded names, and
 * if there is none it falls back to the public Pictures directory. The result is never null but
 * may not exist yet.
 */
package app.cartoon.media;

import android.os.Environment;

import java.io.File;

public class CameraDirectory {
    public static File getSaveDirectory() {
        File parent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File result;
        File dir = new File(parent, "Camera");
        if (!dir.exists() || !dir.isDirectory()) {
            result = null;
            File[] children = parent.listFiles();
            if (children != null && children.length > 0) {
                int num = 0;
                // pick the sub-folder holding the most files, skipping thumbnail and Facebook folders
                for (File f : children) {
                    // The strict greater-than keeps the earlier folder on a tie, and since num
                    // starts at 0 an empty folder is never chosen.
                    if (f.isDirectory() && f.listFiles() != null && f.listFiles().length > num) {
                        if (!f.getName().equalsIgnoreCase(".thumbnails") && !f.getName().equalsIgnoreCase("Facebook")) {
                            result = f;
                            num = f.listFiles().length;
                        }
                    }
                }
            }
            if (result == null) {
                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            } else {
                dir = result;
            }
        }
        return dir;
    }
}
