/*
 * Runs one background-removal job for the image path passed in the intent. It first checks the
 * free-use quota and the network, then starts a LoadImageTask that uploads a downscaled copy and
 * reports back through integer progress codes. While the server works, a 250 ms scheduled timer
 * simulates progress on a background thread and hands each value to the main-thread handler, which
 * forwards it to the ProgressController. A successful cutout is masked onto the original, saved as
 * a PNG under app storage, counted against the quota and, when the caller asked for a result,
 * returned as a path before the screen closes. Most failures show a toast and finish the activity.
 */
package com.km.aicut;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.km.aicut.utils.DexatiProgressView;

import app.aicut.core.ArrayIds;
import app.aicut.core.IdIds;
import app.ids.LayoutIds;
import app.ids.MenuIds;
import app.ids.StringIds;
import app.aicut.core.imageutil.AppPrefs;
import app.imageutil.AppStorage;
import app.aicut.core.imageutil.BitmapScaler;
import app.base.lib.util.ProgressController;
import app.imageutil.ImageUtils;
import app.cartoon.core.util.NetworkUtils;
import app.cartoon.media.ProcessDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AICutScreen extends AppCompatActivity {
   public String imagePath, featureType;
   /**
    * onCreate replaces usageCount through loadUsageCount and usageLimit from the total_count
    * extra, so these initial values only hold before onCreate runs.
    */
   public int usageCount = 100, usageLimit = 3;
   /**
    * Bounds passed to BitmapLoader when LoadImageTask downscales the image before upload.
    */
   public int targetWidth = 500, targetHeight = 500;
   public boolean paidUser = false, finishOnSave;
   public LinearLayout processLayout, errorLayout;
   public TextView statusText;
   public Bitmap resultBitmap;
   public ProcessDialog loadingDialog;
   public Menu menu;
   public ImageView resultImageView;
   public DexatiProgressView progressView;
   public Button newImageButton, retryButton;

   /**
    * saveResultImage sets both from one shared timestamp. Before that, LoadImageTask points
    * cachePath at the uploaded copy, which ResponseListener deletes.
    */
   public String outputPath, cachePath;

   /**
    * Shared with the progress timer thread. progress and elapsedMs drive stage 2, percentProgress
    * and secondElapsedMs drive stage 3, and resetProcessing clears all four.
    */
   public int elapsedMs, progress, secondElapsedMs, percentProgress, maxProgress = 100;
   public ProgressController processor;

   public AsyncTask<String, Integer, Void> loadTask;
   public ScheduledExecutorService progressTimer = null;
   /**
    * Counts finished SaveBitmapTask runs; only the first one to finish can close the screen.
    */
   public int saveCount;

   /**
    * Created while the activity is constructed, so it runs on the main looper. The timer thread
    * posts here so that ProgressController is only touched on the UI thread. Code 5 drives stage 2
    * and code 6 drives stage 3.
    */
   public Handler handler = new Handler(new Handler.Callback() {
      @Override
      public boolean handleMessage(Message msg) {
         switch (msg.what) {
            case 5:
               if (processor != null)
                  processor.setProgress(msg.arg1, 2);
               break;
            case 6:
               if (processor != null)
                  processor.setProgress(msg.arg1, 3);
               break;
         }
         return true;
      }
   });

   /**
    * Keeps the task so that onDestroy can cancel it.
    */
   public final void runCutTask(String imagePath) {
      loadTask = new LoadImageTask(this).execute(imagePath);
   }

   /**
    * Hides the error and retry UI from an earlier attempt before starting again. Without a
    * connection the screen closes with a network error instead.
    */
   public final void startImageLoad() {
      if (NetworkUtils.isNetworkAvailable(this)) {
         retryButton.setVisibility(View.GONE);
         errorLayout.setVisibility(View.GONE);
         progressView.setVisibility(View.GONE);
         statusText.setVisibility(View.GONE);
         runCutTask(imagePath);
      } else {
         showErrorAndFinish(true);
      }
   }

   /**
    * Returns whether the caller wants a result back. As a side effect it reveals the save item
    * while the user is under the quota or is paid. onOptionsItemSelected uses the return value as
    * one of its save conditions.
    */
   public final boolean prepareSaveOption() {
      if (getIntent().getBooleanExtra("result_return", false)) {
         if (menu != null && (usageCount < usageLimit || paidUser)) {
            menu.findItem(IdIds.action_save_ai).setVisible(true);
         }
         return true;
      } else {
         return false;
      }
   }

   /**
    * Reads the image path from the url extra and wires up the views. The retry button runs
    * startImageLoad again.
    */
   public final void initViews() {
      Bundle bundle = getIntent().getExtras();
      if (bundle != null) {
         imagePath = bundle.getString("url");
         bundle.getString("licence");
      }
      setSupportActionBar(findViewById(IdIds.toolbar));
      resultImageView = findViewById(IdIds.iv_response);
      progressView = findViewById(IdIds.iv_progress);
      statusText = findViewById(IdIds.tv_process_msg);
      errorLayout = findViewById(IdIds.layoutErrorMsgs);
      TextView counterText = findViewById(IdIds.txtCounter);
      newImageButton = findViewById(IdIds.button_newImage);
      processLayout = findViewById(IdIds.layout_cartoon_process);
      retryButton = findViewById(IdIds.button_retry);

      newImageButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {

         }
      });
      retryButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            startImageLoad();
         }
      });
   }

   /**
    * From Honeycomb on, plain execute() runs tasks one at a time on a shared serial executor, so
    * saves are sent to the thread pool to run in parallel.
    */
   public final void executeAsync(AsyncTask<Void, Void, Void> asyncTask) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
         asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      else
         asyncTask.execute();
   }

   /**
    * Puts outputPath under the path extra only when result_return was requested; otherwise it just
    * closes.
    */
   public final void finishWithResult() {
      if (getIntent().getBooleanExtra("result_return", false)) {
         Intent intent = new Intent();
         intent.putExtra("path", outputPath);
         intent.putExtra("open_advance_edit", false);
         setResult(RESULT_OK, intent);
      }
      finish();
   }

   /**
    * Prefers the count stored as text by incrementUsageCount. An empty value, or anything
    * Integer.parseInt rejects, falls back to the free limit from AppPrefs.
    */
   public final void loadUsageCount() {
      try {
         String str = ImageUtils.readSavedText(this);
         if (str == null || TextUtils.isEmpty(str)) {
            usageCount = AppPrefs.getFreeLimit(this);
         } else {
            usageCount = Integer.parseInt(str);
         }
      } catch (Exception e) {
         e.printStackTrace();
         usageCount = AppPrefs.getFreeLimit(this);
      }
   }

   /**
    * Loads the original at screen size, decodes the server reply as a cutout, scales the cutout to
    * fit the original and masks the original with it. Returns null when the cutout is fully
    * transparent or the original file is missing; ResponseListener reports that as code 151.
    */
   public final Bitmap decodeResultBitmap(Context context, byte[] data, String imagePath) {
      DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
      try {
         Bitmap source = ImageUtils.loadScaledBitmap(imagePath, displayMetrics.widthPixels, displayMetrics.heightPixels);
         Bitmap cutout = BitmapFactory.decodeByteArray(data, 0, data.length);
         if (ImageUtils.isFullyTransparent(cutout)) {
            return null;
         }
         Bitmap scaledCutout = BitmapScaler.scaleBitmap(cutout, source.getWidth(), source.getHeight(), BitmapScaler.ScaleMode.FIT);
         // When scaling returns an immutable bitmap, the copy gives applyMask a mutable ARGB_8888
         // cutout.
         if (!scaledCutout.isMutable()) {
            scaledCutout = scaledCutout.copy(Bitmap.Config.ARGB_8888, true);
         }
         return ImageUtils.applyMask(source, scaledCutout, source.getWidth(), source.getHeight());
      } catch (FileNotFoundException e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Stops the timer and zeroes its counters so that a later startProgressTimer begins from 0. It
    * also cancels the ProgressController.
    */
   public final void resetProcessing() {
      stopProgressTimer();
      progress = 0;
      elapsedMs = 0;
      percentProgress = 0;
      secondElapsedMs = 0;
      if (processor != null) {
         processor.cancel();
      }
   }

   /**
    * Builds outputPath and cachePath from one millisecond timestamp, such as
    * <outputDir>/<millis><outputSuffix>.png, so both names from one save share a prefix. The
    * .nomedia marker is written on a worker thread first; only afterwards does onPostExecute, on
    * the main thread, start the PNG write.
    */
   public final void saveResultImage(Bitmap bitmap) {
      String outputDir = AppStorage.getStorage(this).outputDir;
      new File(outputDir).mkdirs();
      long currentTimeMillis = System.currentTimeMillis();
      StringBuilder sb = new StringBuilder();
      sb.append(outputDir);
      sb.append(File.separator);
      sb.append(currentTimeMillis);
      sb.append(AppStorage.getStorage(this).outputSuffix);
      sb.append(".png");
      this.outputPath = sb.toString();
      StringBuilder sb2 = new StringBuilder();
      sb2.append(outputDir);
      sb2.append(File.separator);
      sb2.append(currentTimeMillis);
      sb2.append(AppStorage.getStorage(this).cacheSuffix);
      sb2.append(".png");
      this.cachePath = sb2.toString();
      String bitmapDir = AppStorage.getStorage(this).bitmapDir;
      new File(bitmapDir).mkdirs();
      StringBuilder sb3 = new StringBuilder();
      sb3.append(bitmapDir);
      sb3.append(File.separator);
      sb3.append(currentTimeMillis);
      sb3.append(AppStorage.getStorage(this).bitmapSuffix);
      sb3.append(".png");
      new AsyncTask<Void, Void, Void>() {
         @Override
         public Void doInBackground(Void... params) {
            createNoMediaFile();
            return null;
         }

         @Override
         public void onPostExecute(Void result) {
            if (!bitmap.isRecycled() && bitmap != null) {
               if (getIntent().getBooleanExtra("result_return", false)) {
                  // Both branches save to outputPath without transparent cropping, and
                  // SaveBitmapTask decides whether the screen closes.
                  executeAsync(new SaveBitmapTask(bitmap, outputPath, false));
               } else {
                  finishOnSave = false;
                  executeAsync(new SaveBitmapTask(bitmap, outputPath, false));
               }
            }
             super.onPostExecute(result);
         }
      }.execute();
   }

   /**
    * Writes the bitmap as PNG, which is lossless, so the quality value of 100 has no effect. An
    * IOException is only logged and can leave a missing or partial file; the stream is closed in
    * every case.
    */
   public final void saveBitmap(Bitmap bitmap, String path) {
      if (Uri.fromFile(new File(path)) != null) {
         FileOutputStream fileOutputStream = null;
         try {
            fileOutputStream = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
         } catch (IOException e) {
            e.printStackTrace();
         } finally {
            ImageUtils.closeQuietly(fileOutputStream);
         }
      }
   }

   /**
    * A .nomedia file in the output folder stops the media scanner from indexing the saved images.
    * An existing marker is left as it is.
    */
   public final void createNoMediaFile() {
      String outputDir = AppStorage.getStorage(this).outputDir;
      new File(outputDir).mkdirs();
      File noMediaFile = new File(outputDir + File.separator + ".nomedia");
      if (!noMediaFile.exists()) {
         try {
            noMediaFile.createNewFile();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * A network error ends with RESULT_CANCELED. Any other error shows the server message, filled
    * in with the name of the chosen background option, and ends with result code 23. If building
    * that message throws, the stack trace is logged and finish still runs.
    */
   public final void showErrorAndFinish(boolean networkError) {
      if (networkError) {
         Toast.makeText(this, getString(StringIds.txt_network_error1) + getString(StringIds.txt_network_error2), Toast.LENGTH_LONG).show();
         setResult(RESULT_CANCELED);
      } else {
         try {
            String[] stringArray = getResources().getStringArray(ArrayIds.background_options);
            Toast.makeText(this, String.format(getString(StringIds.txt_server_error1), new Object[]{stringArray[AppPrefs.getBackgroundIndex(this)]}), Toast.LENGTH_LONG).show();
            setResult(23);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      finish();
   }

   /**
    * Reached through code 111, meaning a failed request, a missing source bitmap or an exception
    * while loading.
    */
   public final void showServerBusyAndFinish() {
      Toast.makeText(this, getString(StringIds.txt_server_error_server_busy), Toast.LENGTH_LONG).show();
      setResult(RESULT_CANCELED);
      finish();
   }

   /**
    * A second call does nothing while the timer exists. Every 250 ms it advances stage 2 and then
    * stage 3, each through (int)(x + 6.25), which adds 6 whenever x is a whole number.
    */
   public final void startProgressTimer() {
      if (progressTimer == null) {
         progressTimer = Executors.newSingleThreadScheduledExecutor();
         progressTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {

               // Stage 2 runs until progress reaches maxProgress or elapsedMs passes 4000. With
               // maxProgress at 100, after 16 ticks progress is 96 and elapsedMs is 4000, so tick
               // 17 still runs stage 2, lifts progress to 102 and clamps it to 100.
               if (progress >= maxProgress || elapsedMs > 4000) {
                  // Stage 3 stops at 80% of maxProgress or past 4000 ms. From 0 it goes 6, 12 …
                  // 78, then 84 after 14 ticks (3500 ms), and the next tick stops the timer,
                  // leaving the final value to code 121.
                  if (percentProgress < maxProgress * 0.8f && secondElapsedMs <= 4000) {
                     percentProgress = (int) ((float) percentProgress + 6.25f);
                     if (percentProgress >= maxProgress) {
                        percentProgress = maxProgress;
                     } else {
                        secondElapsedMs += 250;
                     }
                     if (handler != null) {
                        Message message = new Message();
                        message.what = 6;
                        message.arg1 = percentProgress;
                        handler.sendMessage(message);
                     }
                  } else {
                     stopProgressTimer();
                  }
               } else {
                  progress = (int) (((float) progress) + 6.25f);
                  if (progress >= maxProgress) {
                     progress = maxProgress;
                  } else {
                     elapsedMs += 250;
                  }
                  if (handler != null) {
                     Message message = new Message();
                     message.what = 5;
                     message.arg1 = progress;
                     handler.sendMessage(message);
                  }
               }

            }
         }, 0, 250, TimeUnit.MILLISECONDS);
      }
   }

   /**
    * Clears the field so that startProgressTimer can create a fresh executor later.
    */
   public final void stopProgressTimer() {
      if (progressTimer != null && !progressTimer.isShutdown()) {
         progressTimer.shutdown();
         progressTimer = null;
      }
   }

   /**
    * Adds one only while the count is below usageLimit, so this method never raises the count past
    * the limit. The value is written both to AppPrefs and to the text store that loadUsageCount
    * reads.
    */
   public final void incrementUsageCount() {
      int i = usageCount;
      if (i < usageLimit) {
         usageCount = i + 1;
      }
      AppPrefs.saveUsageCount(this, usageCount);
      ImageUtils.saveText(this, usageCount + "");
   }

   /**
    * Writes one bitmap off the main thread, first trimming transparent borders if cropTransparent
    * is set.
    */
   public class SaveBitmapTask extends AsyncTask<Void, Void, Void> {
      public String path;
      public boolean cropTransparent = false;
      public Bitmap bitmap;

      public SaveBitmapTask(Bitmap bitmap, String path, boolean cropTransparent) {
         this.bitmap = bitmap;
         this.path = path;
         this.cropTransparent = cropTransparent;
      }

      @Override
      public Void doInBackground(Void... params) {
         // If the bitmap was recycled in the meantime, for example by onDestroy, nothing is
         // written.
         if (!bitmap.isRecycled()) {
            if (cropTransparent) {
               bitmap = ImageUtils.cropTransparent(bitmap);
            }
            saveBitmap(bitmap, path);
            System.gc();
         }
         return null;
      }

      @Override
      public void onPostExecute(Void result) {
         // saveCount is shared across tasks, so only the first save to finish can close the
         // screen. With result_return it also dismisses the dialog, hides progress and recycles
         // both bitmaps before returning the path.
         saveCount++;
         if (saveCount == 1) {
            if (getIntent().getBooleanExtra("result_return", false)) {
               if (loadingDialog != null) {
                  loadingDialog.dismiss();
                  loadingDialog = null;
               }
               progressView.setVisibility(View.GONE);
               statusText.setVisibility(View.GONE);
               if (resultBitmap != null && !resultBitmap.isRecycled()) {
                  resultBitmap.recycle();
               }
               if (bitmap != null && !bitmap.isRecycled()) {
                  bitmap.recycle();
               }
               finishWithResult();
               return;
            }

         }

      }
   }

   @Override
   public void onBackPressed() {
      // Back is blocked while the ProgressController reports work in progress.
      if (processor.isProcessing()) {
         Toast.makeText(this, getString(StringIds.lbl_processing_please_wait), Toast.LENGTH_SHORT).show();
      } else {
         super.onBackPressed();
      }
   }

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      setContentView(LayoutIds.activity_aicut);
      initViews();
      loadUsageCount();
      this.usageLimit = getIntent().getIntExtra("total_count", 0);
      this.paidUser = getIntent().getBooleanExtra("paid_user", false);
      this.featureType = getIntent().getStringExtra("feature_type");
      if (this.featureType == null) {
         this.featureType = "0";
      }
      if (!this.paidUser && this.usageCount >= this.usageLimit) {
         Toast.makeText(this, "Sorry! Seems your free usage limit is completed", 1).show();
         setResult(0);
         finish();
         return;
      }
      startImageLoad();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // The menu exists only when a result is to be returned, and its save item starts hidden.
      if (getIntent().getBooleanExtra("result_return", false)) {
         this.menu = menu;
         getMenuInflater().inflate(MenuIds.menu_aicut, menu);
         this.menu.findItem(IdIds.action_save_ai).setVisible(false);
      }
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public void onDestroy() {
      stopProgressTimer();
      if (loadTask != null && !loadTask.isCancelled()) {
         loadTask.cancel(true);
      }
      if (resultBitmap != null && !resultBitmap.isRecycled()) {
         resultBitmap.recycle();
      }
      super.onDestroy();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem menuItem) {
      // Saves only when a result is expected, the quota still allows it and a result exists.
      // SaveBitmapTask dismisses the dialog created here.
      if (menuItem.getItemId() == IdIds.action_save_ai && prepareSaveOption() && (usageCount < usageLimit || paidUser) && resultBitmap != null) {
         loadingDialog = new ProcessDialog(this);
         saveResultImage(resultBitmap);
      }
      return super.onOptionsItemSelected(menuItem);
   }

}
