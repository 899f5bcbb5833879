/*
 * One test checks MyCreationsScreen. With no saved history it shows its empty view. After two
 * history entries are added through SaveImageTask, a newly built screen lists both and opens
 * ShareActivity for a tapped row. The FileProvider cache is cleared around the test through
 * ShareActivityTest.
 */
package com.km.cartooncamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.cartoon.media.SaveImageTask;
import app.cartoon.media.StoragePaths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCreationsScreenTest {

    /**
     * Runs both before and after, so no earlier test's cache reaches this one and this one's does
     * not reach the next.
     */
    @Before
    @After
    public void reset() throws Exception {
        ShareActivityTest.clearFileProviderCache();
    }

    @Test
    public void listsSavedCreationsAndTapOpensShare() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        MyCreationsScreen empty = Robolectric.buildActivity(MyCreationsScreen.class).setup().get();
        Helpers.waitFor(() -> empty.emptyView.getVisibility() == View.VISIBLE);

        StoragePaths paths = StoragePaths.create(ctx);
        File first = Helpers.image(new File(paths.watermarkedCreationDir, "a.jpg"), 40, 30, 0xFF3366CC, 0);
        File second = Helpers.image(new File(paths.viewCreationDir, "b.jpg"), 40, 30, 0xFFCC6633, 0);
        // The first file sits in the watermarked folder and is added with true as the last
        // argument; the second sits in the view folder and is added with false.
        SaveImageTask.addHistoryEntry(ctx, first.getPath(), first.getPath(), false, true);
        SaveImageTask.addHistoryEntry(ctx, second.getPath(), second.getPath(), false, false);

        // A new screen is built because the first one loaded the empty history; the wait ends when
        // both rows exist.
        MyCreationsScreen a = Robolectric.buildActivity(MyCreationsScreen.class).setup().get();
        Helpers.waitFor(() -> a.creationsList.getChildCount() == 2);
        assertEquals(View.GONE, a.emptyView.getVisibility());
        // Row 1 is the second entry added, so here the rows follow the order of addHistoryEntry.
        a.creationsList.getChildAt(1).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(second.getPath(), open.getStringExtra("imagePath"));
        assertTrue(open.getBooleanExtra("isFromCreations", false));
        // The default is true, so reading false proves the screen set the extra to false for this
        // entry.
        assertFalse(open.getBooleanExtra("isWatermarkedCreation", true));
        // The data Uri must end with the view folder name and the file name.
        assertTrue(open.getData().toString().endsWith("/.ViewCreation/b.jpg"));
    }
}
