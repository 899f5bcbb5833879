/*
 * Forwards upload progress from the request to LoadImageTask as code 100 with the percentage,
 * ignoring the content length. At 100% the screen switches to its simulated timer.
 */
package com.km.aicut;

import app.aicut.core.network.ProgressRequest;

public class ProgressListener implements ProgressRequest.ProgressCallback {
   private final LoadImageTask loadImageTask;
   public ProgressListener(LoadImageTask loadImageTask) {
      this.loadImageTask = loadImageTask;
   }

   @Override
   public void onProgress(long contentLength, int progressPercentage) {
      loadImageTask.postProgress(new Integer[]{100, progressPercentage});
   }
}
