/*
 * Turns any failed cutout request into progress code 111 on the owning LoadImageTask, which closes
 * the screen with a server-busy message.
 */
package com.km.aicut;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ErrorListener implements Response.ErrorListener {
   private final LoadImageTask loader;
   public ErrorListener(LoadImageTask loadImageTask) {
      this.loader = loadImageTask;
   }

   @Override
   public void onErrorResponse(VolleyError error) {
      loader.postProgress(new Integer[]{111});
   }
}
