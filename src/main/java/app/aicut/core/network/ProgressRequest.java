/*
 * Volley request whose body is a whole file read into memory. Volley calls getBody while sending,
 * which drives the progress callback. It then calls parseNetworkResponse on a worker thread and
 * deliverResponse with the raw reply bytes. Caching is switched off in the constructor, and the
 * reply is passed through without parsing.
 */
package app.aicut.core.network;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * POSTs a file's raw bytes (application/octet-stream), reporting progress while the body is
 * written, and delivers the response body bytes. Never cached.
 */
public class ProgressRequest extends Request<byte[]> {

    /** Told the body length and the percentage (0-100) written so far; the last call gives 100. */
    public interface ProgressCallback {
        void onProgress(long contentLength, int percent);
    }

    private final File file;
    private final Response.Listener<byte[]> listener;
    private final ProgressCallback progressCallback;

    public ProgressRequest(String url, String filePath, Response.Listener<byte[]> listener,
                           Response.ErrorListener errorListener, ProgressCallback progressCallback) {
        super(Method.POST, url, errorListener);
        // The file is only wrapped here and is read when Volley asks for the body, so it must
        // still exist when the request runs.
        this.file = new File(filePath);
        this.listener = listener;
        this.progressCallback = progressCallback;
        setShouldCache(false);
    }

    @Override
    public String getBodyContentType() {
        return "application/octet-stream";
    }

    /**
     * Reads the file in 8 KB chunks into the body, calling the callback each time the percentage
     * changes. An unreadable file fails the request (Volley lets getBody throw only
     * AuthFailureError), so it reaches the error listener.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        long length = file.length();
        // The initial capacity is the file length, so the buffer normally never grows.
        ByteArrayOutputStream out = new ByteArrayOutputStream((int) length);
        byte[] buffer = new byte[8192];
        long written = 0;
        // Starting at -1 makes the first chunk always report, even at 0 percent.
        int lastPercent = -1;
        try (InputStream in = new FileInputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                written += n;
                // Example: a 20000-byte file reports 40 after 8192 bytes, 81 after 16384 and 100
                // at 20000. An empty file never enters the loop, so there is no division by zero
                // and no callback.
                int percent = (int) (written * 100 / length);
                if (percent != lastPercent && progressCallback != null) {
                    progressCallback.onProgress(length, percent);
                }
                lastPercent = percent;
            }
        } catch (IOException e) {
            Log.e("KM", "Cannot read upload file " + file, e);
            throw new AuthFailureError("Cannot read upload file " + file, e);
        }
        return out.toByteArray();
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Every reply that Volley treats as success passes its body bytes through unchanged.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }
}
