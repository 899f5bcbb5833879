/*
 * Covers the share screen in three areas. It sends to one installed app, and it removes the
 * watermark after a rewarded ad. It also keeps the watermarked file when no clean copy exists, and
 * picks a DCIM folder to save into. Tests put images in the StoragePaths folders, then use shadows
 * and static fields to fake installed packages and a loaded rewarded ad. They read the results
 * back from started intents and MediaStore rows. reset runs before and after every test, so the
 * static ad and the FileProvider cache never carry over between tests.
 */
package com.km.cartooncamera;

import static com.km.cartooncamera.Helpers.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import app.ads.AdController;
import app.billing.BillingManager;
import app.cartoon.media.Prefs;
import app.cartoon.media.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    @Before
    @After
    public void reset() throws Exception {
        AdController.rewardedAd = null;
        clearFileProviderCache();
    }

    /**
     * FileProvider keeps a static map of path strategies keyed by authority. Each Robolectric test
     * gets fresh app directories, so an entry cached by an earlier test could resolve files
     * against the wrong roots. Reflection empties the private sCache map.
     */
    static void clearFileProviderCache() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void sharesAndRemovesWatermarkAfterReward() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StoragePaths paths = StoragePaths.create(ctx);
        // The same file name goes in two folders: the clean copy in viewCreationDir and a
        // watermarked copy in watermarkedCreationDir. Their colours differ so the later byte
        // comparison can tell them apart.
        File clean = Helpers.image(new File(paths.viewCreationDir, "c1.jpg"), 40, 30, 0xFF2277EE, 0);
        File marked = Helpers.image(new File(paths.watermarkedCreationDir, "c1.jpg"), 40, 30, 0xFFEE7722, 0);
        // Installing the package and giving it a resolver entry for image sends lets the screen
        // find it. Its toolbar item then shows and its share button targets it, while the other
        // app's item stays hidden.
        PackageInfo wa = new PackageInfo();
        wa.packageName = "com.whatsapp";
        shadowOf(ctx.getPackageManager()).installPackage(wa);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.whatsapp";
        ri.activityInfo.name = "com.whatsapp.Share";
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), ri);
        Prefs.setRewarded(ctx, true);
        // A stub ad that always reports itself loaded lets the watch button go straight on to the
        // reward listener.
        AdController.rewardedAd = new RewardedVideoAd() {
            @Override
            public boolean isLoaded() {
                return true;
            }
        };
        // The screen is started with a content URI for the watermarked file, and the share intent
        // must pass that URI through unchanged as EXTRA_STREAM.
        Uri uri = FileProvider.getUriForFile(ctx, "com.km.cartooncamera.fileProvider", marked);
        Intent start = new Intent(ctx, ShareActivity.class).setData(uri).putExtra("imagePath", marked.getPath())
                .putExtra("isFromCreations", true);
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class, start).setup().get();
        waitFor(() -> a.imageView.getDrawable() != null);
        assertEquals(View.VISIBLE, a.imageView.getVisibility());

        Toolbar toolbar = a.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.share_whatsapp).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.share_facebook).isVisible());
        a.findViewById(R.id.btn_share_whatsapp).performClick();
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.km.cartooncamera"));

        assertEquals(View.VISIBLE, a.iapContainer.getVisibility());
        // Closing the ad grants the reward in this flow: the purchase panel and the watermark
        // badge hide at once, before any file work ends.
        a.findViewById(R.id.btn_watch_reward_video).performClick();
        AdController.getRewardListener().onAdClosed();
        assertEquals(View.GONE, a.iapContainer.getVisibility());
        assertEquals(View.GONE, a.watermarkIndicator.getVisibility());
        // The clean image is saved without blocking, and imagePath changes once the save is done.
        // The new file must sit in the app-named folder under DCIM. Its MediaStore row must carry
        // the matching RELATIVE_PATH, and its bytes must equal the clean copy, not the watermarked
        // one.
        waitFor(() -> !marked.getPath().equals(a.imagePath));
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        assertEquals(new File(dcim, ctx.getString(R.string.app_name)), new File(a.imagePath).getParentFile());
        try (Cursor c = ctx.getContentResolver().query(a.imageUri, new String[]{MediaStore.MediaColumns.RELATIVE_PATH}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("DCIM/" + ctx.getString(R.string.app_name), c.getString(0));
        }
        try (InputStream in = ctx.getContentResolver().openInputStream(a.imageUri)) {
            assertArrayEquals(Files.readAllBytes(clean.toPath()), in.readAllBytes());
        }
        // After the save, the share-all item must send the new MediaStore URI rather than the
        // FileProvider URI the screen was opened with.
        a.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.share_all));
        assertEquals(a.imageUri, shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sharesTheFileGivenByPathAndKeepsSharingItWhenTheCleanCopyFails() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // No clean copy of this creation is in viewCreationDir, so the save for a subscriber fails.
        File marked = Helpers.image(new File(StoragePaths.create(ctx).watermarkedCreationDir, "c2.jpg"), 40, 30, 0xFFEE7722, 0);
        // Marking the app as purchased makes the screen try the clean save at start. With no
        // source file that save fails, and its progress dialog is dismissed. imagePath stays on
        // the watermarked file, and no MediaStore row is inserted.
        BillingManager.savePurchaseState(ctx, true);
        Intent start = new Intent(ctx, ShareActivity.class).putExtra("imagePath", marked.getPath()).putExtra("isFromCreations", true);
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class, start).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(marked.getPath(), a.imagePath);
        try (Cursor rows = ctx.getContentResolver().query(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
        // The start intent has no data URI, so sharing builds a FileProvider URI from imagePath.
        a.onShareClick(null);
        Uri shared = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(FileProvider.getUriForFile(ctx, "com.km.cartooncamera.fileProvider", marked), shared);
    }

    @Test
    public void saveDirectorySkipsThumbnailsAndFacebook() throws Exception {
        // Only built, not set up: getSaveDirectory works on the file system and needs no views.
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class).get();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Each pair is a DCIM subfolder name and how many empty jpg files to create in it.
        for (String[] d : new String[][]{{".thumbnails", "3"}, {"Facebook", "3"}, {"Snaps", "1"}, {"Empty", "0"}}) {
            new File(dcim, d[0]).mkdirs();
            for (int i = 0; i < Integer.parseInt(d[1]); i++) {
                new File(dcim, d[0] + "/" + i + ".jpg").createNewFile();
            }
        }
        // The thumbnails folder and the other skipped folder hold the most files, yet Snaps is
        // chosen over them and over the empty folder. Once a Camera folder exists it wins, even
        // though it holds no files.
        assertEquals(new File(dcim, "Snaps"), a.getSaveDirectory());
        new File(dcim, "Camera").mkdirs();
        assertEquals(new File(dcim, "Camera"), a.getSaveDirectory());
    }
}
