/*
 * Handles the server's reply bytes: it deletes the uploaded cache copy, builds the masked result
 * from the original image path, and reports code 121 on success or 151 when decodeResultBitmap
 * returns null.
 */
package com.km.aicut;

import com.android.volley.Response;

import java.io.File;

public class ResponseListener implements Response.Listener<byte[]> {
   private final LoadImageTask loader;
   public ResponseListener(LoadImageTask loadImageTask) {
      loader = loadImageTask;
   }

   @Override
   public void onResponse(byte[] response) {
      File file = new File(loader.screen.cachePath);
      if (file.exists()) {
         file.delete();
      }

      loader.screen.resultBitmap = loader.screen.decodeResultBitmap(loader.screen, response, loader.screen.imagePath);
      if (loader.screen.resultBitmap != null) {
         loader.postProgress(new Integer[]{121});
      } else {
         loader.postProgress(new Integer[]{151});
      }
   }
}
