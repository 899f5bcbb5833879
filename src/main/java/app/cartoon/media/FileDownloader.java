/*
 * Downloads a URL into a per-file cache location, reports percent progress through a listener, and
 * returns whether the whole stream was read and written. Any exception is printed and turned into
 * false.
 */
package app.cartoon.media;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader {

    public static boolean download(String urlString, Context context, ProgressListener listener) {
        try {
            File file = getTempFile(context, urlString);
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();
            connection.connect();
            // getContentLength gives -1 when the server sends no length, and that turns off the
            // progress reports below.
            int lengthOfFile = connection.getContentLength();
            // The body is read through a second stream opened from the URL, separate from the
            // connection used above for the length.
            try (InputStream inputStream = new BufferedInputStream(url.openStream(), 8192);
                 OutputStream outputStream = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                long totalBytes = 0;
                // Progress is reported for each chunk of up to 1024 bytes, before the chunk is
                // written. For example, 512 of 2048 bytes gives 25. Without a known length none is.
                for (int bytesRead = inputStream.read(buffer); bytesRead != -1; bytesRead = inputStream.read(buffer)) {
                    totalBytes += bytesRead;
                    if (lengthOfFile > 0) {
                        listener.onProgress((int) ((100 * totalBytes) / lengthOfFile));
                    }
                    outputStream.write(buffer, 0, bytesRead);
                }
                outputStream.flush();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static File getTempFile(Context context, String url) {
        // The file name is the last path segment of the URL, so "a/b/pic.png" gives "pic.png", and
        // URLs that end in the same name share one file.
        String fileName = new File(url).getName();
        File file = new File(context.getExternalCacheDir().getPath() + File.separatorChar + "cartoon_camera_temp", fileName);
        // The cartoon_camera_temp directory under the external cache is created on first use.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }
}
