/*
 * Wraps a file upload in a ProgressRequest and adds it to one Volley queue shared by all calls.
 * The queue is created the first time send runs. serverUrl is a mutable static, so changing it
 * affects every later request.
 */
package app.aicut.core.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

/**
 * Sends an image file to the cut server, which answers with the cut-out as PNG bytes (background
 * made transparent).
 */
public class CartoonRequest {
    /** Cut server endpoint: POST with the raw image file bytes as body; reply 200 with PNG bytes. */
    public static String serverUrl = "https://api3.example/aicut/cut";

    private static RequestQueue queue;

    /**
     * Queues a POST of the file at filePath to serverUrl. Upload progress goes to progressCallback,
     * the reply bytes to listener, any failure or HTTP error status to errorListener. The upload is
     * not retried and may take up to a minute.
     */
    public static void send(Context context, Response.ErrorListener errorListener, Response.Listener<byte[]> listener,
                            ProgressRequest.ProgressCallback progressCallback, String filePath) {
        // The application context lets the long-lived static queue outlive any activity that calls
        // send.
        Context app = context.getApplicationContext();
        if (queue == null) {
            queue = Volley.newRequestQueue(app);
        }
        ProgressRequest request = new ProgressRequest(serverUrl, filePath, listener, errorListener, progressCallback);
        // 60 s timeout, zero retries and backoff multiplier 1. With no retries the multiplier
        // never applies.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
        queue.add(request);
    }
}
