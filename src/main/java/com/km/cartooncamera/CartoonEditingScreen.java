/*
 * Runs the cartoon editor. It turns the photo from the launch intent into a cartoon through
 * CartoonifyTask, keeps the result in the shared BitmapCache, and lets the user layer animated
 * backgrounds, cropped custom backgrounds, overlays and stroke paintings on it in a StickerView.
 * Picking an item goes through refreshSelectedBackground, which may first download the asset, open
 * the AI cut screen for a cut-out, or open the cropper. Each of those results comes back through
 * an activity result launcher that calls refresh or apply again. Saving writes one still image,
 * or, while a sprite animation is active, captures 20 frames 100 ms apart and encodes them into a
 * GIF on a background task. Free use is gated by a use count kept in both preferences and a text
 * file; Play Billing purchases unlock it, and otherwise a subscription screen is shown.
 */
package com.km.cartooncamera;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.aicut.AICutScreen;
import com.km.cartooncamera.cropperlibrary.CropperLibMainActivity;
import com.km.cartooncamera.stickerview.StickerView;

import app.ads.AdController;
import app.billing.BillingManager;
import app.adapter.FilterAdapter;
import app.base.cartoon.holder.BackgroundHolder;
import app.cartoon.media.BitmapCache;
import app.cartoon.media.CameraDirectory;
import app.cartoon.media.CommonUtils;
import app.cartoon.media.EffectCatalog;
import app.cartoon.media.FileDownloader;
import app.base.cartoon.media.GifEncoder;
import app.cartoon.media.ImageCopyTask;
import app.cartoon.media.FeatureResources.MediaType;
import app.cartoon.media.Prefs;
import app.cartoon.media.ProcessDialog;
import app.cartoon.media.SaveImageTask;
import app.cartoon.media.StoragePaths;
import app.cartoon.model.BackgroundItem;
import app.cartoon.model.CustomBackgroundItem;
import app.cartoon.model.EffectItem;
import app.cartoon.model.OverlayItem;
import app.cartoon.model.StrokeItem;
import app.cartoon.core.util.NetworkUtils;
import app.cartoon.media.sticker.ImageSticker;
import app.cartoon.media.sticker.StickerTouchHandler;
import app.cartoon.media.sticker.TextSticker;
import app.base.image.BitmapDecoder;
import app.core.imaging.ImageLoader;
import app.base.lib.task.CartoonifyTask;
import app.imageutil.ImageUtils;
import app.base.lib.util.ProgressController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Main editor screen for applying effects, backgrounds, stickers, and sharing.
 */
public class CartoonEditingScreen extends AppCompatActivity
        implements StickerView.OnStickerActionListener, PurchasesUpdatedListener,
        AcknowledgePurchaseResponseListener {

	private static final String TAG = "km";

	// Sweep animation parameters
	private int fadeElapsed;
	/**
	 * Second-phase value, sent as message 6. It only moves after the sweep phase ends, and it
	 * stops once it reaches 80% of sweepLimit (240 of 300) or once fadeElapsed passes 4000.
	 */
	private int fadeProgress;
	/**
	 * Milliseconds counted by the animation tick, growing by 250 per tick. Phase one stops once
	 * this passes 4000, even if sweepProgress is still under sweepLimit.
	 */
	private int sweepElapsed;
	/**
	 * First-phase value, sent as message 5 and capped at sweepLimit.
	 */
	private int sweepProgress;

	/**
	 * Content URI of the GIF copied into the device gallery by a sharing saveGif. shareGif hands
	 * it to ShareActivity, so that save must run first.
	 */
	private Uri shareUri;
	/**
	 * Selected effect item. Its runtime class picks the branch taken in refreshSelectedBackground,
	 * applyBackgroundItem and applyBackgroundImage; null means nothing has been chosen yet.
	 */
	private EffectItem currentItem;
	/**
	 * Count of successful cartoonify runs on new photos. loadLaunchCount reads it, and
	 * incrementLaunchCount writes it back to both stores.
	 */
	private int launchCount;

	private FilterAdapter bgAdapter;
	/**
	 * Adapter position highlighted once the current item has been applied; it is always set
	 * together with currentItem.
	 */
	private int selectedIndex;

	/**
	 * Routes chip-group selections to the list-filling click handlers. It also fires when onCreate
	 * calls bgChipGroup.check.
	 */
	private ChipGroup.OnCheckedChangeListener onChipChecked =
			(group, checkedId) -> onChipSelected(group, checkedId);

	private LinearLayout processLayout;
	private StickerView stickerView;
	private ProgressDialog progressDialog;
	/**
	 * Shared singleton cache holding the cartoon bitmap (animeStickersKey), the cut-out (aiCutKey)
	 * and the cropped custom background ("_BACKGROUND"). Whether these entries are present decides
	 * which screen opens next.
	 */
	private BitmapCache imageCache;
	private String featureType;
	private RecyclerView bgRecyclerView;
	private ChipGroup bgChipGroup;
	/**
	 * Path of the last saved output. saveImage resets it to null and saveGif sets it only when
	 * sharing, so GifCreateTask reads null as a failed save.
	 */
	private String savedImagePath;
	/**
	 * Cartoon output path returned by CartoonifyTask. It is reloaded as the base photo when no
	 * effect item applies, and it is sent to the AI cut screen.
	 */
	private String currentImagePath;
	private String gifFileName;
	/**
	 * Original photo path from the launch intent or the composite gallery. Its file name is also
	 * used to detect an earlier cartoon output for the same photo.
	 */
	private String sourceImagePath;
	private ProcessDialog gifProgressDialog;
	/**
	 * Drives the processing panel inside processLayout. It is replaced on each cartoonify attempt,
	 * and onBackPressed reads it to refuse leaving mid-run.
	 */
	private ProgressController progressController;
	private BillingClient billingClient;
	/**
	 * Last response code from onPurchasesUpdated, forwarded together with the acknowledge code in
	 * every PurchaseReportTask.
	 */
	private int purchaseResponseCode;
	/**
	 * Set once onPurchasesUpdated receives a non-empty list. It lets a non-zero acknowledge code
	 * still count as a successful purchase.
	 */
	private boolean hasPurchases;
	/**
	 * Only GIF is assigned in this class. GifCreateTask encodes and shares only when the value is
	 * GIF.
	 */
	private MediaType outputFormat = MediaType.GIF;
	/**
	 * Holds the captured frames as 0.jpg, 1.jpg and so on. remoteFrameDir holds the watermarked
	 * copies under the same names.
	 */
	private File frameDir;
	private File remoteFrameDir;

	/**
	 * Result of the no-free-uses screen. Codes 123 or 124 re-run cartoonify with isPurchased true,
	 * so the free-use gate is skipped; any other result closes the editor, because there is no
	 * cartoon to edit.
	 */
	private ActivityResultLauncher<Intent> subscribeLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					if (result != null && (result.getResultCode() == 123 || result.getResultCode() == 124)) {
						cartoonifyImage(false, true);
					} else {
						finish();
					}
				}
			});

	/**
	 * After the no-human-face screen, RESULT_OK lets the user pick another photo from the
	 * composite gallery for the same feature type; any other result closes the editor.
	 */
	private ActivityResultLauncher<Intent> faceCheckLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					if (result != null && result.getResultCode() == RESULT_OK) {
						launchCompositeGallery(featureType);
					} else {
						finish();
					}
				}
			});

	/**
	 * The composite gallery returns a new photo path in "imagePath". It replaces sourceImagePath
	 * and a fresh cartoonify runs; any other result closes the screen.
	 */
	private ActivityResultLauncher<Intent> compositeGalleryLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					if (result.getResultCode() == RESULT_OK && result.getData() != null
							&& result.getData().hasExtra("imagePath")) {
						sourceImagePath = result.getData().getStringExtra("imagePath");
						cartoonify(false);
					} else {
						finish();
					}
				}
			});

	/**
	 * A picked gallery image is first copied into the backgrounds directory so it can be listed
	 * again later. The crop screen opens only after the copy finishes.
	 */
	private ActivityResultLauncher<Intent> pickImageLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				// Makes the copied file the current custom background at list position 1 and
				// reloads the custom-background list. If that list has exactly one entry,
				// showChangeBgItems replaces currentItem with it at index 0. The crop intent uses
				// the URI the picker returned, not the copy, and the cropped bitmap comes back
				// through backgroundLauncher.
				private void onImageCopied(ActivityResult result, Uri uri, File file,
						boolean success) {
					currentItem = new CustomBackgroundItem();
					currentItem.setPath(file.getAbsolutePath());
					((CustomBackgroundItem) currentItem).setFilePath(file.getAbsolutePath());
					selectedIndex = 1;
					showChangeBgItems();
					backgroundLauncher.launch(createCropIntent(result.getData().getData()));
				}

				@Override
				public void onActivityResult(ActivityResult result) {
					if (result != null && result.getData() != null
							&& result.getData().getData() != null) {
						new ImageCopyTask(CartoonEditingScreen.this, result.getData().getData(),
								StoragePaths.create(CartoonEditingScreen.this).backgroundsDir,
								(uri, file, success) -> onImageCopied(result, uri, file, success))
								.execute();
					}
				}
			});

	/**
	 * The cropper leaves its output in the static BackgroundHolder.pendingBackground. On RESULT_OK
	 * that bitmap replaces the "_BACKGROUND" cache entry before applyBackgroundItem draws it
	 * behind the cut-out; a cancelled crop leaves the previous background in place.
	 */
	private ActivityResultLauncher<Intent> backgroundLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					if (result.getResultCode() == RESULT_OK
							&& BackgroundHolder.pendingBackground != null) {
						imageCache.removeBackground("_BACKGROUND");
						imageCache.put("_BACKGROUND",
								BackgroundHolder.pendingBackground);
						applyBackgroundItem();
					}
				}
			});

	/**
	 * Non-null only while the two-phase progress animation runs. startAnimation does nothing while
	 * one exists, and stopAnimation clears it so a later start creates a new one.
	 */
	private ScheduledExecutorService animationExecutor = null;
	/**
	 * Upper bound for both progress values; the fade phase stops at 80% of it.
	 */
	private int sweepLimit = 300;

	/**
	 * Built on the main thread, so messages sent from the animation executor are handled there,
	 * where progressController is used. Message 5 passes the sweep value with stage 2 and message
	 * 6 passes the fade value with stage 3; other codes are ignored.
	 */
	private Handler progressHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
			case 5:
				if (progressController != null) {
					progressController.setProgress(message.arg1, 2);
				}
				break;
			case 6:
				if (progressController != null) {
					progressController.setProgress(message.arg1, 3);
				}
				break;
			}
			return true;
		}
	});

	/** The frame writes of the current GIF capture; encoding waits for them. */
	private final List<FrameSaveTask> frameSaveTasks = new ArrayList<>();

	/**
	 * Runs the frame capture as a chain of messages. Message n captures frame n and posts n+1
	 * after 100 ms, so frames 0 to 19 take about two seconds and are read from the view on the
	 * main thread. Message 20 starts encoding only after every FrameSaveTask has been queued.
	 */
	private Handler frameCaptureHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			final int frameCount = 20;
			if (message.what < frameCount) {
				int frameIndex = message.what;
				generateFrame(frameIndex);
				frameCaptureHandler.sendEmptyMessageDelayed(message.what + 1, 100);
			} else if (!BillingManager.isInAppPurchased(CartoonEditingScreen.this)
					&& Prefs.isWatermark(CartoonEditingScreen.this)) {
				// Unpaid users with the watermark on get two encodes in parallel. The plain frames
				// are encoded without sharing, and the watermarked frames are encoded, copied to
				// the gallery and shared.
				new GifCreateTask(false, false)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				new GifCreateTask(true, true)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				// Otherwise a single encode of the plain frames is saved and shared.
				new GifCreateTask(false, true).execute();
			}
			return false;
		}
	});

	/**
	 * Code 23 from the AI cut screen leads to the no-human-face screen. Any other non-OK result
	 * leaves the current state unchanged.
	 */
	private ActivityResultLauncher<Intent> aiCutLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					if (result.getResultCode() == RESULT_OK && result.getData() != null) {
						String cutImagePath = result.getData().getStringExtra("path");
						if (cutImagePath != null) {
							try {
								// The cut-out is cached under aiCutKey. Refreshing then re-applies
								// the current item, and ensureAiCutImage will now pass.
								imageCache.put(BitmapCache.aiCutKey,
										BitmapDecoder.decode(CartoonEditingScreen.this, cutImagePath));
								refreshSelectedBackground();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}
					} else if (result.getResultCode() == 23) {
						openNoHumanFaceScreen();
					}
				}
			});

	static {
		// Lets AppCompat inflate vector drawables referenced from resources on older platform
		// versions.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	/**
	 * The launcher is registered in the constructor because AndroidX requires registration before
	 * the activity reaches the created state. A result without "purcaseType" defaults to the
	 * yearly subscription id. "restore_click" looks for an existing purchase instead of starting a
	 * new flow, and either way the acknowledge result goes to onPurchaseAcknowledged with the
	 * current item.
	 */
	public CartoonEditingScreen() {
		// Result of the purchase screen: restore or buy the chosen subscription
		registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				new ActivityResultCallback<ActivityResult>() {
					@Override
					public void onActivityResult(ActivityResult result) {
						if (result.getResultCode() == RESULT_OK && result.getData() != null) {
							String purchaseType = result.getData().getStringExtra("purcaseType");
							if (purchaseType == null) {
								purchaseType = "cartoon.subscription.yearly";
							}
							if (purchaseType.equals("restore_click")) {
								BillingManager.checkAlreadyPurchased(billingClient, CartoonEditingScreen.this,
										new AcknowledgePurchaseResponseListener() {
											@Override
											public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
												onPurchaseAcknowledged(billingResult, currentItem);
											}
										});
							} else {
								BillingManager.launchPurchaseFlow(billingClient, CartoonEditingScreen.this,
										purchaseType, new AcknowledgePurchaseResponseListener() {
											@Override
											public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
												onPurchaseAcknowledged(billingResult, currentItem);
											}
										});
							}
						}
					}
				});
	}

	/**
	 * Click handler of the background list. It records the item and its position, then lets
	 * refreshSelectedBackground fetch whatever that item still needs.
	 */
	private void selectBackground(int index, EffectItem item) {
		currentItem = item;
		selectedIndex = index;
		refreshSelectedBackground();
	}

	/**
	 * Each chip swaps the list contents, and unknown ids are ignored. The change-background chip
	 * can also apply an item at once when only one custom background exists.
	 */
	private void onChipSelected(ChipGroup group, int checkedId) {
		if (checkedId == R.id.chip_change_bg) {
			onChangeBgClick(null);
		} else if (checkedId == R.id.chip_animated_bg) {
			onAnimatedBgClick(null);
		} else if (checkedId == R.id.chip_overlay) {
			onOverlayClick(null);
		} else if (checkedId == R.id.chip_stroke_painting) {
			onStrokeClick(null);
		}
	}

	/**
	 * Shows an interstitial if one is loaded, then calls the superclass back handler directly,
	 * since this class's onBackPressed would show the confirmation dialog again.
	 */
	private void onDiscardClick(DialogInterface dialog, int which) {
		if (AdController.isInterstitialReady(getApplication())) {
			AdController.showInterstitial();
		}
		super.onBackPressed();
	}

	/**
	 * Removes frames left over from an earlier capture. saveGif counts directory entries, so it
	 * must see only the new frames.
	 */
	private void clearFrameDirs() {
		deleteRecursive(frameDir);
		deleteRecursive(remoteFrameDir);
	}

	private void onDeleteSelected(Object sticker, DialogInterface dialog, int which) {
		// The dialog has a single option, so index 0 is Delete.
		if (which == 0) {
			stickerView.removeSticker(sticker);
			stickerView.invalidate();
		}
	}

	/**
	 * Remembers the saved path so a later share can reuse it. A null path still opens the share
	 * screen with only the URI.
	 */
	private void openShareScreen(Uri imageUri, String savedPath) {
		Intent shareIntent = new Intent(this, ShareActivity.class);
		shareIntent.setData(imageUri);
		if (savedPath != null) {
			savedImagePath = savedPath;
			shareIntent.putExtra("imagePath", savedPath);
		}
		startActivity(shareIntent);
	}

	/**
	 * Completes and closes the progress panel before the subscription screen opens; that screen's
	 * result arrives in subscribeLauncher.
	 */
	private void openNoFreeUsesScreen() {
		progressController.setProgress(100, 3);
		progressController.finish();
		Intent noFreeUsesIntent = new Intent(this, NoFreeUsesScreen.class);
		subscribeLauncher.launch(noFreeUsesIntent);
	}

	public final void openNoHumanFaceScreen() {
		Intent noHumanFaceIntent = new Intent(this, NoHumanFaceScreen.class);
		// The original photo is passed, not the cartoon.
		noHumanFaceIntent.putExtra("image_path", sourceImagePath);
		faceCheckLauncher.launch(noHumanFaceIntent);
	}

	/**
	 * The saved text file takes precedence over preferences. An empty file, or text that does not
	 * parse as an integer, falls back to the preference value, and the parse error is reported to
	 * Crashlytics. For example, text "3" gives 3, while text "abc" gives the stored preference.
	 */
	public final void loadLaunchCount() {
		try {
			String countText = ImageUtils.readSavedText(this);
			if (countText == null || TextUtils.isEmpty(countText)) {
				launchCount = Prefs.getTotalAiCut(this);
			} else {
				launchCount = Integer.parseInt(countText);
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			launchCount = Prefs.getTotalAiCut(this);
		}
	}

	/**
	 * Ignored unless the static payload still names this class, which initBilling sets, so another
	 * screen that changes it stops this one reacting. A non-zero acknowledge code counts as
	 * failure only if no purchase list was ever received. Otherwise success is reported and
	 * stored, and the current item is refreshed so it can now apply.
	 */
	public void onPurchaseAcknowledged(BillingResult billingResult, EffectItem item) {
		if (!BillingManager.developerPayload.equals(
				CartoonEditingScreen.class.getSimpleName())) {
			return;
		}
		int acknowledgeCode = billingResult.getResponseCode();
		String message = "onAcknowledgePurchaseResponse: responseCode:"
				+ acknowledgeCode + ",debugMessage" + billingResult.getDebugMessage();
		if (billingResult.getResponseCode() != 0 && !hasPurchases) {
			new BillingManager.PurchaseReportTask(this, purchaseResponseCode,
					acknowledgeCode, false).execute();
			return;
		}
		new BillingManager.PurchaseReportTask(this, purchaseResponseCode,
				acknowledgeCode, true).execute();
		BillingManager.savePurchaseState(this, true);
		refreshSelectedBackground();
	}

	/**
	 * Grabs the view's texture bitmap on the main thread at the moment of capture and writes it on
	 * the thread pool. The task is kept so GifCreateTask can wait for it.
	 */
	public void generateFrame(int frameIndex) {
		Log.e("rkt", "onFrameChanged");
		FrameSaveTask frameSaveTask = new FrameSaveTask(stickerView.getTextureBitmap());
		frameSaveTasks.add(frameSaveTask);
		frameSaveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, frameIndex);
	}

	/**
	 * Draws the current item onto the sticker view. Items built on the cut-out need the aiCutKey
	 * bitmap and open the AI cut screen when it is missing. Overlays load over the network in
	 * FrameLoadTask. Any other item goes back to the plain cartoon, with animation and photo frame
	 * removed.
	 */
	public final void applyBackgroundItem() {
		if (currentItem instanceof BackgroundItem) {
			Bitmap sourceBitmap = imageCache.get(BitmapCache.aiCutKey);
			if (sourceBitmap != null) {
				stickerView.clearBackground();
				stickerView.setBaseBitmap(sourceBitmap);
				// Animated backgrounds draw the cut-out over a sprite animation built from the
				// item.
				stickerView.loadSpriteAnimation((BackgroundItem) currentItem);
				stickerView.invalidate();
				bgAdapter.selectItem(selectedIndex);
			} else {
				openAiCutScreen();
			}
		} else if (currentItem instanceof CustomBackgroundItem) {
			// Custom backgrounds need both the cut-out and the cropped "_BACKGROUND". Without the
			// background only the base bitmap is set, and releaseSpriteAnimation is not called.
			stickerView.clearBackground();
			Bitmap sourceBitmap = imageCache.get(BitmapCache.aiCutKey);
			Bitmap backgroundBitmap = imageCache.get("_BACKGROUND");
			if (sourceBitmap != null) {
				stickerView.setBaseBitmap(sourceBitmap);
				if (backgroundBitmap != null) {
					stickerView.releaseSpriteAnimation();
					stickerView.setBackgroundBitmap(backgroundBitmap);
				}
				stickerView.invalidate();
				bgAdapter.selectItem(selectedIndex);
			} else {
				openAiCutScreen();
			}
		} else if (currentItem instanceof OverlayItem) {
			new FrameLoadTask().execute();
		} else if (currentItem instanceof StrokeItem) {
			Bitmap sourceBitmap = imageCache.get(BitmapCache.aiCutKey);
			if (sourceBitmap != null) {
				stickerView.setBaseBitmap(sourceBitmap);
				// Stroke paintings take their texture and background from named resources, so no
				// download is needed.
				stickerView.setTextureFromResources(
						((StrokeItem) currentItem).getTextureName(),
						((StrokeItem) currentItem).getBackgroundName());
				stickerView.invalidate();
				bgAdapter.selectItem(selectedIndex);
			} else {
				openAiCutScreen();
			}
		} else {
			// Fallback for a none item: reload the cartoon file from currentImagePath. If the file
			// cannot be opened, the previous base bitmap stays.
			stickerView.clearBackground();
			try {
				stickerView.setBaseBitmap(
						BitmapDecoder.decode(this, currentImagePath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			stickerView.releaseSpriteAnimation();
			stickerView.setPhotoFrame(null);
			stickerView.invalidate();
			bgAdapter.selectItem(selectedIndex);
		}
	}

	/**
	 * Stops the progress animation and zeroes both phases so the next startAnimation starts from
	 * 0; it also cancels the progress panel.
	 */
	public final void resetState() {
		stopAnimation();
		sweepElapsed = 0;
		sweepProgress = 0;
		fadeElapsed = 0;
		fadeProgress = 0;
		if (progressController != null) {
			progressController.cancel();
		}
	}

	/**
	 * Writes one captured frame to frameDir as index.jpg at JPEG quality 90. For unpaid users with
	 * the watermark on, it also writes a watermarked copy with the same name in remoteFrameDir.
	 * The result is always null; callers only wait for completion.
	 */
	private class FrameSaveTask extends AsyncTask<Integer, Void, Bitmap> {
		private Bitmap sourceBitmap;

		public FrameSaveTask(Bitmap bitmap) {
			sourceBitmap = bitmap;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			int frameIndex = params[0];
			if (sourceBitmap != null) {
				try {
					String fileName = frameIndex + ".jpg";
					// The directory is created here because clearFrameDirs removes the directory
					// itself.
					if (!frameDir.exists()) {
						frameDir.mkdirs();
					}
					File file = new File(frameDir, fileName);
					FileOutputStream outputStream = new FileOutputStream(file);
					sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
					outputStream.flush();
					outputStream.close();
					// Uses the same condition as frameCaptureHandler, so watermarked frames are
					// written when the watermarked encode is started.
					if (!BillingManager.isInAppPurchased(getBaseContext())
							&& Prefs.isWatermark(getBaseContext())) {
						sourceBitmap = SaveImageTask.addWatermark(
								getBaseContext(), sourceBitmap);
						if (!remoteFrameDir.exists()) {
							remoteFrameDir.mkdirs();
						}
						file = new File(remoteFrameDir, fileName);
						FileOutputStream watermarkStream = new FileOutputStream(file);
						sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 90,
								watermarkStream);
						watermarkStream.flush();
						watermarkStream.close();
					}
					Log.e("rkt", "frame saved :" + file.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
		}
	}

	/**
	 * An active sprite animation is saved as a GIF by capturing frames; anything else is saved as
	 * one still image and then opened in the share screen. The task list is cleared first so the
	 * encode waits only on this capture.
	 */
	public final void saveImage() {
		savedImagePath = null;
		if (stickerView.isSpriteActive()) {
			gifProgressDialog = new ProcessDialog(this);
			gifFileName = CommonUtils.buildFileName(this) + ".gif";
			frameSaveTasks.clear();
			frameCaptureHandler.sendEmptyMessage(0);
		} else {
			new SaveImageTask(this, stickerView.getTextureBitmap(),
					(uri, path) -> openShareScreen(uri, path), sourceImagePath)
					.execute();
		}
	}

	public final void launchCompositeGallery(String featureType) {
		Intent galleryIntent = new Intent(this, CompositeGalleryScreen.class);
		galleryIntent.putExtra("extra_feature_type", featureType);
		compositeGalleryLauncher.launch(galleryIntent);
	}

	/**
	 * Only replaces the list contents and scrolls back to the start; nothing is applied until an
	 * item is clicked.
	 */
	public final void showAnimatedBgs() {
		ArrayList<BackgroundItem> animatedBgs = EffectCatalog.getAnimatedBackgrounds();
		bgAdapter.updateItems(animatedBgs);
		bgRecyclerView.scrollToPosition(0);
	}

	public final void showOverlayItems() {
		ArrayList<OverlayItem> overlays = EffectCatalog.getOverlays();
		bgAdapter.updateItems(overlays);
		bgRecyclerView.scrollToPosition(0);
	}

	/**
	 * When the catalog has exactly one custom background it is applied at once; with more, the
	 * user must pick. The list is updated after that refresh.
	 */
	public void showChangeBgItems() {
		ArrayList<CustomBackgroundItem> customBgs = EffectCatalog.getCustomBackgrounds(this);
		if (customBgs.size() == 1) {
			currentItem = customBgs.get(0);
			selectedIndex = 0;
			refreshSelectedBackground();
		}
		bgAdapter.updateItems(customBgs);
		bgRecyclerView.scrollToPosition(0);
	}

	public final void showStrokeItems() {
		ArrayList<StrokeItem> strokeItems = EffectCatalog.getStrokePaintings();
		bgAdapter.updateItems(strokeItems);
		bgRecyclerView.scrollToPosition(0);
	}

	/**
	 * Leaves the progress panel on screen for 5 s before the subscription screen opens.
	 */
	public final void scheduleNoFreeUsesScreen() {
		new Handler().postDelayed(this::openNoFreeUsesScreen, 5000L);
	}

	/**
	 * Depends on saveGif having set shareUri and savedImagePath, and marks the share with the
	 * isGifUrl extra.
	 */
	public final void shareGif() {
		Intent shareIntent = new Intent(this, ShareActivity.class);
		shareIntent.setData(shareUri);
		if (savedImagePath != null) {
			shareIntent.putExtra("imagePath", savedImagePath);
		}
		shareIntent.putExtra("isGifUrl", true);
		startActivity(shareIntent);
	}

	/**
	 * Ticks every 250 ms on one background thread. The int += 6.25f truncates, so each tick adds
	 * 6. Phase one runs while elapsed is at most 4000, which is 17 ticks, ending at 102 with
	 * elapsed 4250. Phase two then runs the same 17 ticks to 102, under its 240 limit. The next
	 * tick stops the executor, about 8.5 s after start.
	 */
	public final void startAnimation() {
		if (animationExecutor == null) {
			animationExecutor = Executors.newSingleThreadScheduledExecutor();
			animationExecutor.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					// Phase 1: sweep progress
					if (sweepProgress < sweepLimit && sweepElapsed <= 4000) {
						sweepProgress += 6.25f;
						if (sweepProgress >= sweepLimit) {
							sweepProgress = sweepLimit;
						} else {
							sweepElapsed += 250;
						}
						if (progressHandler != null) {
							Message msg = new Message();
							msg.what = 5;
							msg.arg1 = sweepProgress;
							progressHandler.sendMessage(msg);
						}
					} else {
						// Phase 2: fade progress
						if (fadeProgress < sweepLimit * 0.8f
								&& fadeElapsed <= 4000) {
							fadeProgress += 6.25f;
							if (fadeProgress >= sweepLimit) {
								fadeProgress = sweepLimit;
							} else {
								fadeElapsed += 250;
							}
							if (progressHandler != null) {
								Message msg = new Message();
								msg.what = 6;
								msg.arg1 = fadeProgress;
								progressHandler.sendMessage(msg);
							}
						} else {
							stopAnimation();
						}
					}
				}
			}, 0L, 250L, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Also called from the executor's own task. Shutdown cancels later periodic ticks, and
	 * clearing the field lets startAnimation create a new executor.
	 */
	public final void stopAnimation() {
		if (animationExecutor != null && !animationExecutor.isShutdown()) {
			animationExecutor.shutdown();
			animationExecutor = null;
		}
	}

	/**
	 * Writes the new count to both preferences and the text file, so loadLaunchCount reads the
	 * same value from either.
	 */
	public final void incrementLaunchCount() {
		launchCount++;
		Prefs.setTotalAiCut(this, launchCount);
		ImageUtils.saveText(this, String.valueOf(launchCount));
	}

	/**
	 * Decides what must happen before the selected item can be drawn. No item, or a none item,
	 * resets to the plain cartoon and highlights position 0. A custom background needs the cut-out
	 * and then a crop. A stroke painting applies directly. Any other item is downloaded first if
	 * its temp file is missing, and DownloadTask calls this method again when done. Overlays pass
	 * ensureAiCutImage without a cut-out.
	 */
	public void refreshSelectedBackground() {
		if (currentItem == null || currentItem.isNone()) {
			applyBackgroundImage(true);
			return;
		}
		if (currentItem instanceof CustomBackgroundItem) {
			if (ensureAiCutImage()) {
				Uri imageUri = FileProvider.getUriForFile(this,
						getPackageName() + ".fileProvider",
						new File(((CustomBackgroundItem) currentItem).getFilePath()));
				backgroundLauncher.launch(createCropIntent(imageUri));
			}
		} else if (currentItem instanceof StrokeItem) {
			applyBackgroundItem();
		} else if (!FileDownloader.getTempFile(this, currentItem.getPath()).exists()) {
			downloadAssets();
		} else if (ensureAiCutImage()) {
			applyBackgroundItem();
		}
	}

	/**
	 * Regular path, with the free-use gate active.
	 */
	public final void cartoonify(boolean isCustomBg) {
		cartoonifyImage(isCustomBg, false);
	}

	/**
	 * fileExists is true when this photo already has output in the feature's output directory.
	 * Such a rerun skips the gate and does not add to the use count. The gate opens the
	 * subscription screen when isLimitReached returns false and none of stored purchase,
	 * isPurchased or existing output applies.
	 */
	public final void cartoonifyImage(boolean isCustomBg, boolean isPurchased) {
		boolean fileExists = new File(StoragePaths.create(this).resolveEffectOutput(featureType),
				new File(sourceImagePath).getName()).exists();

		if (!EffectCatalog.isLimitReached(this)
				&& !BillingManager.isInAppPurchased(this)
				&& !isPurchased && !fileExists) {
			// The panel is shown so that openNoFreeUsesScreen has a progress state to complete
			// after the delay.
			progressController = new ProgressController(
					this, processLayout,
					BillingManager.isInAppPurchased(this), featureType);
			scheduleNoFreeUsesScreen();
			return;
		}

		if (NetworkUtils.isNetworkAvailable(this)) {
			new CartoonifyTask(this, sourceImagePath,
					StoragePaths.create(this).resolveEffectOutput(featureType),
					new CartoonifyTask.CartoonifyListener() {
				@Override
				public void onSuccess(Bitmap bitmap, String path) {
					// Only new outputs are counted.
					if (!fileExists) {
						incrementLaunchCount();
					}
					progressController.setProgress(100, 3);
					progressController.finish();
					// Stops the timed progress animation that started when progress reached 100.
					resetState();
					currentImagePath = path;
					// The cartoon must be cached before applyBackgroundImage, which otherwise
					// calls cartoonify again.
					imageCache.put(BitmapCache.animeStickersKey, bitmap);
					applyBackgroundImage(isCustomBg);
				}

				@Override
				public void onStart() {
					progressController = new ProgressController(
							CartoonEditingScreen.this, processLayout,
							BillingManager.isInAppPurchased(CartoonEditingScreen.this),
							featureType);
				}

				@Override
				public void onProgressChanged(int progress) {
					// Values under 100 go to stage 1. Reaching 100 hands over to the timed
					// animation, which moves stages 2 and 3 until onSuccess.
					if (progress < 100) {
						progressController.setProgress(progress, 1);
					} else {
						startAnimation();
					}
				}

				@Override
				public void onError(int errorCode) {
					if (progressController != null) {
						progressController.finish();
					}
					// Code 474 leads to the face check screen; every other code shows a busy toast
					// and closes the editor.
					if (errorCode == 474) {
						openNoHumanFaceScreen();
					} else {
						Log.e(TAG,
								"Cartoonify failed error code : " + errorCode);
						Toast.makeText(CartoonEditingScreen.this,
								getString(R.string.txt_server_error_server_busy),
								Toast.LENGTH_LONG).show();
						finish();
					}
				}
			}, featureType).execute();
		} else {
			// With no network there is no cartoon to edit, so the editor closes after opening the
			// no-network screen.
			startActivity(new Intent(this, NoNetworkScreen.class));
			finish();
		}
	}

	/**
	 * Encodes the frames in frameSource at 10 frames per second into gifFileName, inside the plain
	 * or watermarked creation directory. With shouldShare it also records a history entry, copies
	 * the GIF into the device gallery, sets shareUri and savedImagePath, and deletes the frames.
	 * Exceptions are logged and swallowed; a failure before the share step leaves savedImagePath
	 * at the null saveImage set.
	 */
	public final void saveGif(boolean isRemoteFrame, boolean shouldShare) {
		File frameSource = isRemoteFrame ? remoteFrameDir : frameDir;
		try {
			GifEncoder gifEncoder = new GifEncoder();
			gifEncoder.setFrameRate(10);

			// No frames means nothing to encode. savedImagePath is set to null so the sharing task
			// shows its error toast.
			if (!frameSource.exists() || frameSource.list() == null
					|| frameSource.list().length == 0) {
				savedImagePath = null;
				return;
			}

			File saveDir = CameraDirectory.getSaveDirectory();
			if (!saveDir.exists()) {
				saveDir.mkdirs();
			}

			File outputDir = new File(isRemoteFrame
					? StoragePaths.create(this).watermarkedCreationDir
					: StoragePaths.create(this).viewCreationDir);
			if (!outputDir.exists()) {
				outputDir.mkdirs();
			}

			File gifFile = new File(outputDir, gifFileName);
			try (FileOutputStream fos = new FileOutputStream(gifFile)) {
				gifEncoder.start(fos, -1, -1);

				String basePath = frameSource.getAbsolutePath();
				// Frames are read by index from 0 up to the file count, so names must run 0.jpg
				// through n-1.jpg with no gaps; 20 captured frames give 0.jpg to 19.jpg.
				int frameCount = frameSource.list().length;

				for (int i = 0; i < frameCount; i++) {
					Bitmap frameBitmap = BitmapFactory.decodeFile(
							basePath + File.separator + i + ".jpg");
					gifEncoder.addFrame(fos, frameBitmap);
					if (frameBitmap != null && !frameBitmap.isRecycled()) {
						frameBitmap.recycle();
					}
				}

				gifEncoder.finish(fos);
			}

			if (shouldShare) {
				savedImagePath = gifFile.getAbsolutePath();
				SaveImageTask.addHistoryEntry(this, sourceImagePath,
						gifFile.getAbsolutePath(), true, isRemoteFrame);

				File galleryFile = new File(saveDir, gifFileName);
				OutputStream os;
				// From Android 10 (Q), the GIF goes through MediaStore into DCIM/<app name>, and
				// galleryFile only supplies the display name. Earlier versions write the file into
				// saveDir, register its path with the media store, and share it through the
				// FileProvider.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					ContentResolver resolver = getContentResolver();
					ContentValues values = new ContentValues();
					values.put("_display_name", galleryFile.getName());
					values.put("mime_type", "image/gif");
					values.put("album", getString(R.string.app_name));
					values.put("relative_path", Environment.DIRECTORY_DCIM
							+ File.separator + getString(R.string.app_name));
					shareUri = resolver.insert(
							MediaStore.Images.Media.getContentUri("external_primary"),
							values);
					os = resolver.openOutputStream(shareUri);
				} else {
					os = new FileOutputStream(galleryFile);
					ContentValues values = new ContentValues();
					values.put("_data", galleryFile.getPath());
					values.put("datetaken",
							Long.valueOf(galleryFile.lastModified()));
					getContentResolver().insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					shareUri = FileProvider.getUriForFile(this,
							getPackageName() + ".fileProvider", galleryFile);
				}

				// Copies the encoded file into the gallery stream in 1 KB chunks until read
				// returns -1.
				try (OutputStream out = os; FileInputStream fis = new FileInputStream(gifFile)) {
					byte[] buffer = new byte[1024];
					while (true) {
						int bytesRead = fis.read(buffer);
						if (bytesRead <= 0) {
							break;
						}
						out.write(buffer, 0, bytesRead);
					}
				}
				getContentResolver().notifyChange(shareUri, null);
				// Frames are deleted only by a sharing encode. The non-sharing parallel encode
				// leaves frameDir for the next clearFrameDirs.
				deleteRecursive(frameSource);
			}
		} catch (Exception e) {
			Log.e(TAG, "IO", e);
		}
	}

	/**
	 * Deletes children first, because File.delete does not remove a non-empty directory. For a
	 * path that does not exist, delete just returns false.
	 */
	public void deleteRecursive(File file) {
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				deleteRecursive(child);
			}
		}
		file.delete();
	}

	/**
	 * Without network, the no-network screen opens but the editor stays open, unlike in
	 * cartoonifyImage.
	 */
	public final void downloadAssets() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			new DownloadTask(this).execute();
		} else {
			startActivity(new Intent(this, NoNetworkScreen.class));
		}
	}

	/**
	 * Configures the cropper for a 256 by 256 aspect, that is a square crop, in portrait, with
	 * this screen's title, rotate icon and toolbar colour.
	 */
	public final Intent createCropIntent(Uri imageUri) {
		Intent intent = new Intent(this, CropperLibMainActivity.class);
		intent.setData(imageUri);
		intent.putExtra("IS_LANDSCAPE", false);
		intent.putExtra("title name", getString(R.string.title_crop_image));
		intent.putExtra("ASPECT_WIDTH", 256);
		intent.putExtra("ASPECT_HEIGHT", 256);
		intent.putExtra("extra_cropper_rect", true);
		intent.putExtra("icon for shape rotate", R.drawable.ic_rotate_left);
		intent.putExtra("top bar background",
				getResources().getColor(R.color.screen_bg));
		return intent;
	}

	/**
	 * Asks for any image through GET_CONTENT, and limits the request to one specific gallery
	 * package when that package is installed.
	 */
	public final Intent createPickImageIntent() {
		Intent intent = new Intent("android.intent.action.GET_CONTENT");
		intent.setType("image/*");
		if (ImageUtils.isPackageInstalled(getApplicationContext(),
				"com.google.android.apps.photos")) {
			intent.setPackage("com.google.android.apps.photos");
		}
		return intent;
	}

	/**
	 * Brings the view back to the plain cartoon for the current item type. Without a cached
	 * cartoon it starts cartoonify, whose success calls this method again with the same flag. For
	 * a custom background it opens the image picker once a cut-out exists. shouldSelect highlights
	 * list position 0.
	 */
	public final void applyBackgroundImage(boolean shouldSelect) {
		Bitmap sourceBitmap = imageCache.get(BitmapCache.animeStickersKey);
		if (sourceBitmap == null) {
			cartoonify(shouldSelect);
			return;
		}
		if (currentItem instanceof OverlayItem) {
			stickerView.setPhotoFrame(null);
			stickerView.invalidate();
		} else if (currentItem instanceof CustomBackgroundItem) {
			if (ensureAiCutImage()) {
				pickImageLauncher.launch(createPickImageIntent());
			}
		} else if (currentItem instanceof StrokeItem) {
			stickerView.clearBackground();
			stickerView.invalidate();
		} else {
			stickerView.setBaseBitmap(sourceBitmap);
			stickerView.releaseSpriteAnimation();
			stickerView.invalidate();
		}
		if (shouldSelect) {
			bgAdapter.selectItem(0);
		}
	}

	/**
	 * Must run before anything touches stickerView, bgAdapter or bgChipGroup. The adapter starts
	 * empty until a chip fills it.
	 */
	public final void initViews() {
		stickerView = findViewById(R.id.cartoonEditorView);
		stickerView.setOnActionListener(this);
		processLayout = findViewById(R.id.layout_cartoon_process);
		bgChipGroup = findViewById(R.id.chip_group_change_bg);
		bgChipGroup.setOnCheckedChangeListener(onChipChecked);
		bgRecyclerView = findViewById(R.id.rv_cartoon_bg);
		bgRecyclerView.setLayoutManager(
				new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
						false));
		bgAdapter = new FilterAdapter(new ArrayList<>(), this);
		bgAdapter.setItemClickListener(
				(index, item) -> selectBackground(index, item));
		bgRecyclerView.setAdapter(bgAdapter);
	}

	/**
	 * Claims the static developerPayload for this screen, which both acknowledge handlers check,
	 * then starts the connection; the connection callbacks are empty.
	 */
	public void initBilling() {
		BillingManager.developerPayload = CartoonEditingScreen.class.getSimpleName();
		BillingClient.Builder builder = BillingClient.newBuilder(this);
		builder.enablePendingPurchases();
		builder.setListener(this);
		billingClient = builder.build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult result) {
			}

			@Override
			public void onBillingServiceDisconnected() {
			}
		});
	}

	/**
	 * Makes the touched sticker the only selected one. It is selected if not already, every other
	 * image or text sticker is deselected, and a null sticker deselects all of them. Stickers of
	 * other types are left untouched.
	 */
	@Override
	public void onStickerMove(Object sticker,
			StickerTouchHandler.TouchPoint touchPoint) {
		if (sticker != null) {
			for (int i = 0; i < stickerView.getStickers().size(); i++) {
				if (sticker == stickerView.getStickers().get(i)) {
					if (sticker instanceof ImageSticker
							&& !((ImageSticker) sticker).isSelected()) {
						((ImageSticker) sticker).setSelected(true);
						stickerView.invalidate();
					}
					if (sticker instanceof TextSticker
							&& !((TextSticker) sticker).isSelected()) {
						((TextSticker) sticker).setSelected(true);
						stickerView.invalidate();
					}
				} else if (stickerView.getStickers().get(i) instanceof ImageSticker) {
					((ImageSticker) stickerView.getStickers().get(i))
							.setSelected(false);
					stickerView.invalidate();
				} else if (stickerView.getStickers().get(i) instanceof TextSticker) {
					((TextSticker) stickerView.getStickers().get(i))
							.setSelected(false);
					stickerView.invalidate();
				}
			}
		} else {
			for (int i = 0; i < stickerView.getStickers().size(); i++) {
				if (stickerView.getStickers().get(i) instanceof ImageSticker) {
					((ImageSticker) stickerView.getStickers().get(i))
							.setSelected(false);
					stickerView.invalidate();
				} else if (stickerView.getStickers().get(i) instanceof TextSticker) {
					((TextSticker) stickerView.getStickers().get(i))
							.setSelected(false);
					stickerView.invalidate();
				}
			}
		}
	}

	/**
	 * Returns true when a cut-out is cached or the item is an overlay, which draws without one.
	 * Otherwise it opens the AI cut screen, whose result refreshes the item, and returns false so
	 * the caller stops.
	 */
	public final boolean ensureAiCutImage() {
		if (imageCache.get(BitmapCache.aiCutKey) == null
				&& !(currentItem instanceof OverlayItem)) {
			openAiCutScreen();
			return false;
		}
		return true;
	}

	/**
	 * Records the response code for later purchase reports. For code 0, the purchases (or null) go
	 * to BillingManager.processPurchases, and a non-empty list sets hasPurchases. The other listed
	 * codes only log, and unlisted codes are ignored.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult result,
			List<Purchase> purchases) {
		purchaseResponseCode = result.getResponseCode();
		String message = result.getDebugMessage();
		String logMessage = "onPurchasesUpdated: responseCode:"
				+ purchaseResponseCode + ",debugMessage" + message;
		switch (purchaseResponseCode) {
		case -2:
			Log.i(TAG, "onPurchasesUpdated: The feature is not supported");
			break;
		case 0:
			if (purchases == null) {
				BillingManager.processPurchases(billingClient, null, this);
			} else if (purchases != null) {
				if (purchases.size() > 0) {
					hasPurchases = true;
				}
				BillingManager.processPurchases(billingClient, purchases, this);
			}
			break;
		case 1:
			Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
			break;
		case 5:
			Log.e(TAG,
					"onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
			break;
		case 7:
			Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
			break;
		case 8:
			Log.i(TAG, "onPurchasesUpdated: The user does not own this item");
			break;
		}
	}

	/**
	 * Only a selected image or text sticker opens the one-item Delete dialog. Stickers of other
	 * types are not checked for selection.
	 */
	@Override
	public void onStickerDelete(Object sticker, boolean shouldDelete) {
		if (shouldDelete) {
			if (sticker instanceof ImageSticker
					&& !((ImageSticker) sticker).isSelected()) {
				return;
			}
			if (sticker instanceof TextSticker
					&& !((TextSticker) sticker).isSelected()) {
				return;
			}
			String[] options = new String[] { "Delete" };
			if (sticker != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setItems(options,
						(dialog, which) -> onDeleteSelected(sticker, dialog, which));
				builder.create().show();
			}
		}
	}

	@Override
	public void onStickerFlip(Object sticker, boolean isHorizontal) {
	}

	/**
	 * Follows the same rule as onPurchaseAcknowledged, but does not refresh the current item
	 * afterwards.
	 */
	@Override
	public void onAcknowledgePurchaseResponse(BillingResult result) {
		if (!BillingManager.developerPayload.equals(
				CartoonEditingScreen.class.getSimpleName())) {
			return;
		}
		int responseCode = result.getResponseCode();
		String message = "onAcknowledgePurchaseResponse: responseCode:"
				+ responseCode + ",debugMessage" + result.getDebugMessage();
		if (result.getResponseCode() != 0 && !hasPurchases) {
			new BillingManager.PurchaseReportTask(this, purchaseResponseCode,
					responseCode, false).execute();
			return;
		}
		new BillingManager.PurchaseReportTask(this, purchaseResponseCode,
				responseCode, true).execute();
		BillingManager.savePurchaseState(this, true);
	}

	public void onAnimatedBgClick(View view) {
		showAnimatedBgs();
	}

	/**
	 * While processing, leaving is refused with a toast; otherwise a dialog lets the user discard
	 * changes or continue editing.
	 */
	@Override
	public void onBackPressed() {
		if (progressController.isProcessing()) {
			Toast.makeText(this, getString(R.string.lbl_processing_please_wait),
					Toast.LENGTH_SHORT).show();
		} else {
			new MaterialAlertDialogBuilder(this)
					.setMessage(R.string.msg_confirm_exit)
					.setPositiveButton(R.string.lbl_discard_Changes,
							(dialog, which) -> onDiscardClick(dialog, which))
					.setNegativeButton(R.string.lbl_continue_editing, null).show();
		}
	}

	public void onChangeBgClick(View view) {
		showChangeBgItems();
	}

	/**
	 * Order matters. The frame directories are set before the posted clearFrameDirs runs after
	 * onCreate returns. Views exist before applyBackgroundImage. featureType and sourceImagePath
	 * are read from the intent before applyBackgroundImage may start cartoonify. Checking the
	 * animated chip fires onChipChecked, which fills the list with animated backgrounds.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cartoon_editing_screen);
		loadLaunchCount();
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
		imageCache = BitmapCache.getInstance();
		frameDir = new File(StoragePaths.create(this).framesDir);
		remoteFrameDir = new File(StoragePaths.create(this).framesWatermarkedDir);
		new Handler().post(this::clearFrameDirs);
		initViews();
		initBilling();
		featureType = getIntent().getStringExtra("type");
		sourceImagePath = getIntent().getStringExtra("imagePath");
		applyBackgroundImage(false);
		bgChipGroup.check(R.id.chip_animated_bg);
		if (AdController.isInterstitialReady(getApplication())) {
			AdController.showInterstitial();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_edit_cartoon, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Clears every entry of the shared cache, including the cartoon and the cut-out, and releases
	 * the view's bitmaps.
	 */
	@Override
	public void onDestroy() {
		if (imageCache != null) {
			imageCache.clearAll();
		}
		stickerView.releaseBitmaps();
		super.onDestroy();
	}

	/**
	 * Both undo and redo switch the view into free-hand drawing mode first.
	 */
	public void onDrawRedoClick(View view) {
		stickerView.setFreeHandDrawMode(true);
		stickerView.redo();
	}

	public void onDrawUndoClick(View view) {
		stickerView.setFreeHandDrawMode(true);
		stickerView.undo();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Save falls through to the superclass return value; home goes through the exit
		// confirmation.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_save:
			saveImage();
		}
		return super.onOptionsItemSelected(item);
	}

	public void onOverlayClick(View view) {
		showOverlayItems();
	}

	public void onStrokeClick(View view) {
		showStrokeItems();
	}

	/**
	 * Sends the cartoon path, feature type and paid state; the result arrives in aiCutLauncher.
	 */
	public void openAiCutScreen() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			Intent intent = new Intent(this, AICutScreen.class);
			intent.putExtra("result_return", true);
			intent.putExtra("paid_user", BillingManager.isInAppPurchased(this));
			intent.putExtra("total_count", 100);
			intent.putExtra("url", currentImagePath);
			intent.putExtra("feature_type", featureType);
			aiCutLauncher.launch(intent);
		} else {
			startActivity(new Intent(this, NoNetworkScreen.class));
		}
	}

	/**
	 * Loads the overlay image from baseUrl plus the item path, blocking on a background thread
	 * while a non-cancelable dialog is shown. A failed load yields null, which clears the photo
	 * frame.
	 */
	private class FrameLoadTask extends AsyncTask<Void, Bitmap, Bitmap> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(CartoonEditingScreen.this);
			progressDialog.setMessage(getString(R.string.lbl_applying_frame));
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap frameBitmap = null;
			try {
				frameBitmap = ImageLoader.with(CartoonEditingScreen.this)
						.asBitmap()
						.load(EffectCatalog.baseUrl + currentItem.getPath())
						.submit().get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			return frameBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			stickerView.setPhotoFrame(result);
			stickerView.invalidate();
			bgAdapter.selectItem(selectedIndex);
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Bitmap... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * useRemoteDir chooses the watermarked frames. notifyOnFinish makes saveGif copy the file to
	 * the gallery and makes onPostExecute share it or report failure.
	 */
	private class GifCreateTask extends AsyncTask<Void, Void, Void> {
		private final boolean useRemoteDir;
		private final boolean notifyOnFinish;

		public GifCreateTask(boolean isRemoteFrame, boolean notifyOnFinish) {
			this.useRemoteDir = isRemoteFrame;
			this.notifyOnFinish = notifyOnFinish;
		}

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Only GIF output is encoded here, once every captured frame has been written.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// Each get blocks until that frame file is written, and failures are logged so one bad
			// frame does not stop the encode. The list is complete by now, because this task
			// starts only at message 20.
			for (FrameSaveTask frameSaveTask : frameSaveTasks) {
				try {
					frameSaveTask.get();
				} catch (Exception e) {
					Log.e(TAG, "frame", e);
				}
			}
			if (outputFormat != MediaType.VIDEO && outputFormat == MediaType.GIF) {
				saveGif(useRemoteDir, notifyOnFinish);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (gifProgressDialog != null) {
				gifProgressDialog.dismiss();
			}
			// Only the sharing task reports, so the parallel plain encode stays silent.
			if (notifyOnFinish) {
				if (savedImagePath != null) {
					if (outputFormat != MediaType.VIDEO
							&& outputFormat == MediaType.GIF) {
						shareGif();
					}
				} else {
					Toast.makeText(CartoonEditingScreen.this,
							R.string.frame_not_created, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Downloads the current item's asset behind a horizontal progress dialog stored on the
	 * activity, then calls refreshSelectedBackground again to apply it.
	 */
	private class DownloadTask extends AsyncTask<Void, Integer, Void> {

		private final CartoonEditingScreen activity;

		private DownloadTask(CartoonEditingScreen activity) {
			this.activity = activity;
		}

		/**
		 * Forwards download percentages into the task's progress, so onProgressUpdate runs on the
		 * main thread.
		 */
		private class DownloadListener implements FileDownloader.ProgressListener {
			private final DownloadTask task;

			public DownloadListener(DownloadTask task) {
				this.task = task;
			}

			@Override
			public void onProgress(int percent) {
				task.publishProgress(new Integer[] { percent });
			}
		}

		@Override
		protected void onPreExecute() {
			activity.progressDialog = new ProgressDialog(activity);
			activity.progressDialog.setMessage("Downloading...");
			activity.progressDialog.setIndeterminate(true);
			activity.progressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			activity.progressDialog.setCancelable(false);
			activity.progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The dialog stays indeterminate until the first percentage arrives, then shows it out
			// of 100.
			activity.progressDialog.setIndeterminate(false);
			activity.progressDialog.setMax(100);
			activity.progressDialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected Void doInBackground(Void... params) {
			FileDownloader.download(
					EffectCatalog.baseUrl + currentItem.getPath(),
					activity, new DownloadListener(this));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			activity.refreshSelectedBackground();
			super.onPostExecute(result);
		}
	}
}
