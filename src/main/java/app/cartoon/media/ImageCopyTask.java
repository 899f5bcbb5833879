/*
 * Copies the content behind a URI into a local .jpg file off the main thread, and gives the caller
 * a FileProvider URI for the copy. onPreExecute shows a progress dialog that can't be cancelled,
 * doInBackground copies the bytes, and onPostExecute builds the result URI, calls the callback,
 * then dismisses the dialog. The activity is held only weakly, so each UI step checks whether it
 * is still there.
 */
package app.cartoon.media;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import com.km.cartooncamera.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ImageCopyTask extends AsyncTask<Void, Void, Boolean> {
    public final CopyCallback callback;
    public final ContentResolver contentResolver;
    public final File outputFile;
    public final Uri sourceUri;
    public final WeakReference<Activity> activityRef;
    public ProgressDialog progressDialog;
    /**
     * Only the first constructor can set this; the second one always copies.
     */
    public boolean skipIfExists;

    public interface CopyCallback {
        void onCopied(Uri uri, File file, boolean success);
    }

    /**
     * Stores the copy in the recent-picks directory from StoragePaths and creates that directory
     * if needed.
     */
    public ImageCopyTask(Activity activity, Uri sourceUri, boolean skipIfExists, CopyCallback callback) {
        this.contentResolver = activity.getContentResolver();
        this.activityRef = new WeakReference<>(activity);
        this.sourceUri = sourceUri;
        this.callback = callback;
        File recentDir = new File(StoragePaths.create(activity).recentPicksDir);
        if (!recentDir.exists()) {
            recentDir.mkdirs();
        }
        // The name is the hash code of the URI string, so the same URI always maps to the same
        // file; a negative hash gives a name such as "-1234.jpg".
        this.outputFile = new File(recentDir.getAbsolutePath(), sourceUri.toString().hashCode() + ".jpg");
        this.skipIfExists = skipIfExists;
    }

    /**
     * Works like the first constructor but writes into the given directory and never skips an
     * existing file.
     */
    public ImageCopyTask(Activity activity, Uri sourceUri, String dir, CopyCallback callback) {
        this.contentResolver = activity.getContentResolver();
        this.activityRef = new WeakReference<>(activity);
        this.sourceUri = sourceUri;
        this.callback = callback;
        File targetDir = new File(dir);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        this.outputFile = new File(targetDir.getAbsolutePath(), sourceUri.toString().hashCode() + ".jpg");
        this.skipIfExists = false;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        try {
            // Reuses an earlier copy of the same URI without reading the source again. A copy that
            // fails partway is deleted, so only complete copies are reused.
            if (skipIfExists && outputFile.exists()) {
                return true;
            }
            try (InputStream inputStream = contentResolver.openInputStream(sourceUri);
                 BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                 FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                byte[] buffer = new byte[1024];
                for (int bytesRead = bufferedInputStream.read(buffer); bytesRead != -1; bytesRead = bufferedInputStream.read(buffer)) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                outputStream.flush();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            outputFile.delete();
        }
        return false;
    }

    /**
     * On failure, or when the activity is gone, the callback gets the original source URI. Only a
     * successful copy with a live activity gives a content URI under the package name plus
     * ".fileProvider".
     */
    @Override
    public void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        Uri resultUri = sourceUri;
        // The activity may already be gone when the copy finishes
        if (success && activityRef.get() != null) {
            resultUri = FileProvider.getUriForFile(activityRef.get(), activityRef.get().getPackageName() + ".fileProvider", outputFile);
        }
        if (callback != null) {
            callback.onCopied(resultUri, outputFile, success);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // If the activity is already gone, no dialog is shown and progressDialog stays null for
        // onPostExecute.
        if (activityRef.get() != null) {
            progressDialog = new ProgressDialog(activityRef.get());
            progressDialog.setMessage(activityRef.get().getString(R.string.lbl_getting_image));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
