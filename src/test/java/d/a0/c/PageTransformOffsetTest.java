/*
 * Checks the page transformer adapter against a real horizontal RecyclerView with three 100-pixel
 * pages in a 300-pixel width. Each scroll callback passes every attached child to the transformer
 * with an offset. The offset is the child's adapter position minus the scroll position. With no
 * transformer set nothing is called, and a null child makes it throw.
 */
package d.a0.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class PageTransformOffsetTest {

    @Test
    public void offsetsArePagePositionMinusScrollPosition() {
        Context c = RuntimeEnvironment.getApplication();
        RecyclerView pages = new RecyclerView(c);
        LinearLayoutManager lm = new LinearLayoutManager(c, RecyclerView.HORIZONTAL, false);
        pages.setLayoutManager(lm);
        pages.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int t) {
                View v = new View(c);
                v.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(v) { };
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder h, int i) { }
            @Override public int getItemCount() { return 5; }
        });
        // Measuring and laying out by hand attaches pages 0, 1 and 2 at x 0, 100 and 200 without
        // needing an activity.
        pages.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 300, 100);

        TreeMap<Integer, Float> offsets = new TreeMap<>();
        PageTransformerAdapter callback = new PageTransformerAdapter(lm);
        // A scroll before any transformer is set must neither call anything nor fail.
        callback.onPageScrolled(1, 0.5f, 50);
        callback.setPageTransformer((page, offset) -> offsets.put(lm.getPosition(page), offset));
        // Position 1 plus fraction 0.25 gives scroll 1.25, so pages 0, 1 and 2 get -1.25, -0.25
        // and 0.75. The TreeMap sorts by position, which keeps the string stable.
        callback.onPageScrolled(1, 0.25f, 25);
        assertEquals("{0=-1.25, 1=-0.25, 2=0.75}", offsets.toString());
        callback.setPageTransformer(null);
        offsets.clear();
        callback.onPageScrolled(2, 0f, 0);
        assertTrue(offsets.isEmpty());

        // This layout manager reports one child but returns null for it. The adapter must throw
        // IllegalStateException naming the position and the count before it calls the transformer.
        PageTransformerAdapter broken = new PageTransformerAdapter(new LinearLayoutManager(c) {
            @Override public int getChildCount() { return 1; }
            @Override public View getChildAt(int i) { return null; }
        });
        broken.setPageTransformer((page, offset) -> fail());
        try {
            broken.onPageScrolled(0, 0f, 0);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("LayoutManager returned a null child at pos 0/1 while transforming pages", e.getMessage());
        }
    }
}
