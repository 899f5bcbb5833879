/*
 * Saves a bitmap as a JPEG off the main thread. onPreExecute shows a progress dialog, and
 * doInBackground runs saveBitmap. saveBitmap writes a project copy into the app's creation folder,
 * optionally writes a watermarked copy, records a history entry and then copies that file into the
 * device gallery. onPostExecute dismisses the dialog, reports the result to the listener and shows
 * a toast. The bitmap is recycled after saving, success or not, so the caller must not reuse it.
 */
package app.cartoon.media;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.billing.BillingManager;
import app.cartoon.common.util.ObjectStore;
import app.cartoon.model.CreationItem;

import com.km.cartooncamera.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SaveImageTask extends AsyncTask<Void, Void, Void> {
    public final Context context;
    public ProgressDialog progressDialog;
    public Bitmap bitmap;
    public SaveListener listener;
    /**
     * Target under the camera directory; its path is what the listener receives.
     */
    public File file;
    /**
     * Set during saveBitmap to the MediaStore content URI on Android 10 and later, or to a
     * FileProvider URI on older versions.
     */
    public Uri uri;
    public String fileName;
    /**
     * Written on the worker thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground finishes.
     */
    public boolean saved;

    public SaveImageTask(Context context, Bitmap bitmap, SaveListener listener, String fileName) {
        this.context = context;
        this.bitmap = bitmap;
        this.listener = listener;
        this.fileName = fileName;
    }

    /**
     * Reads the whole stored list, appends the new item at the end and writes the whole list back;
     * a null read starts a new list.
     */
    public static void addHistoryEntry(Context context, String originalPath, String creationPath, boolean isGif, boolean isWatermarked) {
        CreationItem item = new CreationItem(originalPath, creationPath, isGif, isWatermarked);
        ArrayList<CreationItem> creationItems = (ArrayList<CreationItem>) ObjectStore.readObject(context, ObjectStore.CREATIONS);
        if (creationItems == null) {
            creationItems = new ArrayList<>();
        }
        creationItems.add(item);
        ObjectStore.writeObject(context, creationItems, ObjectStore.CREATIONS);
    }

    /**
     * The logo is scaled to a quarter of src's width, keeping its aspect ratio. It is placed 5 px
     * left of the three-quarter mark and 4 px above the bottom. For an 800x600 source and a
     * 200x100 logo the rect is 200x100 at (595, 496). src itself is not recycled.
     */
    public static Bitmap addWatermark(Context context, Bitmap src) {
        Bitmap watermark = BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark_logo);
        // create a mutable bitmap to draw something on it
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (src != null) {
            canvas.drawBitmap(src, 0f, 0f, null);
        }
        float aspectRatio = (float) watermark.getHeight() / (float) watermark.getWidth();
        // Integer division happens before the float conversion, so a width of 801 gives 200.
        float width = src.getWidth() / 4;
        RectF rect = new RectF(0, 0, width, width * aspectRatio);
        rect.offsetTo(((src.getWidth() * 3) / 4) - 5, src.getHeight() - rect.height() - 4);
        if (watermark != null) {
            canvas.drawBitmap(watermark, null, rect, null);
        }
        if (watermark != null) {
            watermark.recycle();
        }
        return result;
    }

    @Override
    public Void doInBackground(Void... params) {
        // With a null bitmap, saved stays false and onPostExecute shows the failure toast.
        if (bitmap != null) {
            saved = saveBitmap();
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (saved) {
            if (listener != null) {
                listener.onImageSaved(uri, file != null ? file.getAbsolutePath() : null);
            }
            Toast.makeText(context, context.getString(R.string.txt_saved), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(aVoid);
    }

    public final boolean saveBitmap() {
        boolean success = true;
        File saveDir = CameraDirectory.getSaveDirectory();
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        // The same name is used for the project copy, the watermarked copy and the gallery entry.
        String name = CommonUtils.buildFileName(context) + ".jpg";
        file = new File(saveDir, name);
        try {
            //Save project file
            File projectPath = new File(StoragePaths.create(context).viewCreationDir);
            if (!projectPath.exists()) {
                projectPath.mkdirs();
            }
            File projectFile = new File(projectPath, name);
            try (FileOutputStream fos = new FileOutputStream(projectFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
            }

            // without a purchase and with the watermark setting on, a watermarked copy is saved and published
            if (!BillingManager.isInAppPurchased(context) && Prefs.isWatermark(context)) {
                bitmap = addWatermark(context, bitmap);
                projectPath = new File(StoragePaths.create(context).watermarkedCreationDir);
                if (!projectPath.exists()) {
                    projectPath.mkdirs();
                }
                // From here projectFile points at the watermarked copy. That is the file recorded
                // in history and copied to the gallery, while the plain copy stays in the
                // view-creation folder.
                projectFile = new File(projectPath, name);
                try (FileOutputStream fos = new FileOutputStream(projectFile)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                }
                addHistoryEntry(context, fileName, projectFile.getAbsolutePath(), false, true);
            } else {
                addHistoryEntry(context, fileName, projectFile.getAbsolutePath(), false, false);
            }

            OutputStream outputStream;
            // On Android 10 and later the image goes through MediaStore under DCIM/<app name>, and
            // saveDir only contributes the display name. Older versions write straight to file and
            // register its path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.ALBUM, context.getString(R.string.app_name));
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + context.getString(R.string.app_name));
                uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues);
                outputStream = resolver.openOutputStream(uri);
            } else {
                outputStream = new FileOutputStream(file);
                ContentValues image = new ContentValues();
                image.put(MediaStore.Images.Media.DATA, file.getPath());
                image.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
                // The authority must match a FileProvider declared in the manifest. getUriForFile
                // throws IllegalArgumentException for paths it does not cover, which the catch
                // below turns into a failed save.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            }
            // copy the saved project file into the gallery entry
            try (OutputStream out = outputStream; FileInputStream fis = new FileInputStream(projectFile)) {
                byte[] buffer = new byte[1024];
                int count;

                while ((count = fis.read(buffer)) > 0)
                    out.write(buffer, 0, count);
            }
            context.getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }
        // Runs on success and failure alike. The bitmap passed in is always recycled unless a
        // watermarked copy replaced it first, in which case that copy is recycled instead.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
        return success;
    }

    @Override
    public void onPreExecute() {
        // Runs on the main thread before doInBackground; ProgressDialog needs a context that can
        // show a window, such as an activity.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.label_please_wait));
        progressDialog.show();
        super.onPreExecute();
    }

    /**
     * Called on the main thread and only when the save succeeded.
     */
    public interface SaveListener {
        void onImageSaved(Uri imageUri, String filePath);
    }
}
