/*
 * Runs one cartoon conversion as an AsyncTask. onPreExecute tells the listener it started.
 * doInBackground uploads the file, or goes straight to decoding when the output file exists.
 * Progress values reach the listener on the main thread, and onPostExecute reports the decoded
 * bitmap and path, or errorCode. errorCode and resultPath are fields so the background outcome
 * reaches the main-thread callbacks.
 */
package app.base.lib.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import app.base.image.BitmapDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the photo file to the cartoon server as the raw request body
 * ({@code POST serverUrl?type=<featureType>}, "0" realistic, "1" cartoon face, "2" princess),
 * reporting upload progress 0-100, and writes the returned image to outputDir/<source file name>.
 * A result already in that file is reused without a server call. An HTTP error status (474: no
 * human face) arrives as onError(status); a failed connection as onError(-1).
 */
public class CartoonifyTask extends AsyncTask<Void, Integer, Bitmap> {
    /**
     * Shared by every task. featureType is appended as the only query parameter, without URL
     * encoding.
     */
    public static String serverUrl = "https://cartoon.example/api/cartoonify";

    public final Context context;
    public final String sourceImagePath;
    public final String outputDir;
    public final CartoonifyListener listener;
    public final String featureType;
    public String resultPath;
    /**
     * Stays -1 for exceptions and undecodable results; only a non-200 HTTP status replaces it.
     */
    public int errorCode = -1;

    public CartoonifyTask(Context context, String sourceImagePath, String outputDir,
                          CartoonifyListener listener, String featureType) {
        this.context = context;
        this.sourceImagePath = sourceImagePath;
        this.outputDir = outputDir;
        this.listener = listener;
        this.featureType = featureType;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        File source = new File(sourceImagePath);
        // Results are keyed by the source file name alone, so a file of that name in outputDir is
        // reused for any featureType.
        File output = new File(outputDir, source.getName());
        // Set before any work, so onPostExecute can give the path even when the file already
        // existed.
        resultPath = output.getAbsolutePath();
        try {
            if (!output.exists()) {
                HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "?type=" + featureType).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                // An empty file sends no bytes and publishes nothing, so the division below never
                // meets zero.
                long total = source.length();
                // Fixed length streaming sends while writing, so the progress follows the upload.
                connection.setFixedLengthStreamingMode(total);
                InputStream in = new FileInputStream(source);
                OutputStream out = connection.getOutputStream();
                byte[] buffer = new byte[8192];
                long sent = 0;
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                    sent += count;
                    // Example: for a 300000-byte photo the first 8192 bytes give 819200/300000 =
                    // 2, and the last chunk gives 100. Repeated values are published too.
                    publishProgress((int) (sent * 100 / total));
                }
                in.close();
                out.close();
                // getResponseCode blocks until the server answers the fully sent body. On a
                // non-200 status no output file is written.
                int status = connection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    errorCode = status;
                    connection.disconnect();
                    return null;
                }
                // The folder is made only after success; mkdirs returns false without error when
                // it exists.
                new File(outputDir).mkdirs();
                in = connection.getInputStream();
                out = new FileOutputStream(output);
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
                out.close();
                in.close();
                connection.disconnect();
            }
            // Cached and fresh results both end by decoding the file. A null decode here reports
            // errorCode -1.
            return BitmapDecoder.decode(context, resultPath);
        } catch (IOException e) {
            Log.e("KM", "Cartoonify failed", e);
            // A partly written result must not be reused next time.
            output.delete();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the main thread after each publishProgress.
        listener.onProgressChanged(values[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // null covers HTTP errors, IO failures and undecodable files alike; only HTTP failures
        // carry a status.
        if (bitmap != null) {
            listener.onSuccess(bitmap, resultPath);
        } else {
            listener.onError(errorCode);
        }
    }

    /**
     * Called on the main thread: onStart before the work, onProgressChanged during the upload,
     * then onSuccess or onError when the task finishes.
     */
    public interface CartoonifyListener {
        void onStart();

        void onProgressChanged(int progress);

        /** The cartoon and the path of the file it was decoded from. */
        void onSuccess(Bitmap bitmap, String path);

        void onError(int errorCode);
    }
}
