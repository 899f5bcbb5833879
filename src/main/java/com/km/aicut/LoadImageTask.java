/*
 * Uploads a downscaled copy of the chosen image and turns every outcome into an integer progress
 * code, which onProgressUpdate handles on the main thread by updating the screen. The background
 * step saves the copy to the cache folder, shows it as a preview and starts the request. The
 * listeners built there call postProgress later with the request's result.
 */
package com.km.aicut;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;

import app.imageutil.AppStorage;
import app.aicut.core.imageutil.BitmapLoader;
import app.base.lib.util.ProgressController;
import app.imageutil.ImageUtils;
import app.aicut.core.network.CartoonRequest;

import java.io.File;

/*
 * Progress codes: 100 upload progress, 111 request failed, 121 result decoded,
 * 131 source bitmap ready, 151 result could not be decoded.
 */
public class LoadImageTask extends AsyncTask<String, Integer, Void> {
   final AICutScreen screen;
   public LoadImageTask(AICutScreen screen) {
      super();
      this.screen = screen;
   }

   // Lets the request listeners publish progress from outside the task.
   void postProgress(Integer... values) {
      publishProgress(values);
   }

   /**
    * Returns as soon as the request is sent; the reply arrives through the listeners, not through
    * this method's return.
    */
   @Override
   public Void doInBackground(String... strings) {
      String imagePath = strings[0];
      String cacheDirPath;
      try {
         // The path becomes a file URI and the image is limited to the screen's targetWidth by
         // targetHeight, 500 by 500 by default.
         Bitmap source = BitmapLoader.loadScaledBitmap(screen.getApplicationContext(),
                 Uri.parse("file:///" + imagePath), screen.targetWidth, screen.targetHeight);
          cacheDirPath = AppStorage.getStorage(screen).cacheDir;
         File cacheDir = new File(cacheDirPath);
         if (!cacheDir.exists()) {
            cacheDir.mkdirs();
         }
         screen.cachePath = cacheDirPath + File.separator + System.currentTimeMillis() + AppStorage.getStorage(screen).cacheSuffix + ".png";
         if (source != null) {
            screen.saveBitmap(source, screen.cachePath);
            // The downscaled source is the preview until ResponseListener replaces it with the
            // masked result.
            screen.resultBitmap = source;
            publishProgress(new Integer[]{131});
            CartoonRequest.send(screen, new ErrorListener(this), new ResponseListener(this), new ProgressListener(this), screen.cachePath);
         } else {
            publishProgress(new Integer[]{111});
         }
      } catch (Exception exception) {
         exception.printStackTrace();
         publishProgress(new Integer[]{111});
      }
      return null;
   }

   @Override
   public void onProgressUpdate(Integer... progressArray) {
      // progressArray[0] holds the code; only code 100 carries a second value, the upload
      // percentage.
      switch (progressArray[0]) {
         case 100:
            // Upload progress below 100% fills stage 1 directly; at 100% the simulated timer takes
            // over while the server works.
            if (progressArray[1] < 100) {
               screen.processor.setProgress(progressArray[1], 1);
            } else if (progressArray[1] >= 100) {
               screen.startProgressTimer();
            }
            break;
         case 131:
            screen.resultBitmap = ImageUtils.addBorder(screen.resultBitmap, 3, Color.BLACK);
            screen.resultImageView.setImageBitmap(screen.resultBitmap);
            break;
         case 121:

            // On success stage 3 jumps to 100 and the timer stops. The count is re-read from
            // storage before saving, so incrementUsageCount adds to the latest stored value.
            screen.processor.setProgress(100, 3);
            screen.processor.finish();
            screen.resetProcessing();
            screen.loadUsageCount();
            screen.saveResultImage(screen.resultBitmap);
            screen.incrementUsageCount();
            break;
         case 151:
            if (screen.processor != null) {
               screen.processor.finish();
            }
            // Once the task is cancelled, publishProgress drops any later codes from the
            // listeners, and then the screen closes.
            cancel(true);
            screen.showErrorAndFinish(false);
            break;
         case 111:
            if (screen.processor != null) {
               screen.processor.finish();
            }
            cancel(true);
            screen.showServerBusyAndFinish();
            break;
      }
      super.onProgressUpdate(progressArray);
   }

   @Override
   public void onPreExecute() {
      super.onPreExecute();
      // Built here, on the main thread before doInBackground, because every code handler below
      // uses screen.processor.
      screen.processor = new ProgressController(screen, screen.processLayout, screen.paidUser, screen.featureType);
   }
}
