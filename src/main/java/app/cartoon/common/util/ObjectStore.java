/*
 * Persists objects with Java serialisation into files named by key under getFilesDir. Each write
 * replaces the whole file, and each read deserialises a new copy. Both methods log and swallow
 * every exception, so a caller sees null on a failed read and nothing on a failed write.
 */
package app.cartoon.common.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serialisable objects in files of the app's private storage, one file a key.
 */
public class ObjectStore {
    /**
     * Key, and so file name, under which creations are kept.
     */
    public static final String CREATIONS = "creations";

    /**
     * The object last written under the key, or null when there is none or it cannot be read.
     */
    public static Object readObject(Context context, String key) {
        // The key is used directly as a file name, so a key containing a separator points into a
        // subfolder.
        File file = new File(context.getFilesDir(), key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            Log.e(AppLog.TAG, "readObject " + key, e);
            return null;
        }
    }

    public static void writeObject(Context context, Object object, String key) {
        // FileOutputStream truncates the old file first. A failed write can leave it empty or
        // partial, which readObject then returns as null.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), key)))) {
            out.writeObject(object);
        } catch (Exception e) {
            Log.e(AppLog.TAG, "writeObject " + key, e);
        }
    }
}
