/*
 * Robolectric test that builds a FilterAdapter on the custom backgrounds, swaps in the animated
 * ones and checks their view types. It then records change notifications while selecting rows, and
 * checks the selected flags and a bound row's margin. Selection state carries through the whole
 * method, so the steps depend on their order.
 */
package app.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.km.cartooncamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.cartoon.media.EffectCatalog;

/** FilterAdapter: view types per first item, selection and the rows it refreshes. */
@RunWith(RobolectricTestRunner.class)
public class FilterAdapterTest {

    @Test
    public void viewTypesAndSelection() {
        // A themed context lets inflation in onCreateViewHolder resolve theme attributes.
        Context c = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        FilterAdapter adapter = new FilterAdapter(EffectCatalog.getCustomBackgrounds(c), c);
        assertEquals(2, adapter.getItemViewType(0));
        adapter.updateItems(EffectCatalog.getAnimatedBackgrounds());
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
        FrameLayout parent = new FrameLayout(c);

        List<Integer> changed = new ArrayList<>();
        // Overriding the payload variant catches every item-change notification.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                changed.add(start);
            }
        });
        adapter.selectItem(2);
        adapter.selectItem(1);
        // Selecting 2 notifies row 2; moving to 1 notifies the new row, then the old one.
        assertEquals(List.of(2, 1, 2), changed);
        assertArrayEquals(new boolean[]{false, true, false, false, false}, adapter.selected);
        FilterAdapter.ImageViewHolder row = adapter.onCreateViewHolder(parent, 1);
        adapter.onBindViewHolder(row, 1);
        assertEquals(adapter.margin, ((FrameLayout.LayoutParams) row.image.getLayoutParams()).leftMargin);
        // An out-of-range index clears every flag instead of throwing.
        adapter.selectItem(99);
        assertArrayEquals(new boolean[5], adapter.selected);
    }
}
