/*
 * Bridges ViewPager2 scroll callbacks to a PageTransformer. On each onPageScrolled it walks the
 * layout manager's attached children and gives each one its offset, in pages, from the current
 * scroll position. The layout manager is fixed at construction, while the transformer can be
 * swapped at any time through the setter. Only onPageScrolled does any work; the other callbacks
 * are empty.
 */
package d.a0.c;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import java.util.Locale;

public final class PageTransformerAdapter extends ViewPager2.OnPageChangeCallback {

    /**
     * Supplies both the attached child views and their adapter positions.
     */
    public final LinearLayoutManager layoutManager;
    public ViewPager2.PageTransformer pageTransformer;

    public PageTransformerAdapter(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // With no transformer set, scrolling applies no transforms.
        if (pageTransformer == null) {
            return;
        }
        // Each offset is getPosition(view) minus position minus positionOffset: getPosition of 3
        // at position 2, offset 0.25 gives 0.75; getPosition of 2 gives -0.25.
        float transformOffset = -positionOffset;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View view = layoutManager.getChildAt(i);
            if (view == null) {
                // A null child stops the whole pass; Locale.US keeps the digits in the message
                // ASCII.
                throw new IllegalStateException(
                        String.format(
                                Locale.US,
                                "LayoutManager returned a null child at pos %d/%d while transforming pages",
                                i,
                                layoutManager.getChildCount()));
            }
            // Uses the adapter position rather than the child index, so each page's offset does
            // not depend on its place among the children.
            int currentPosition = layoutManager.getPosition(view);
            float viewOffset = currentPosition - position + transformOffset;
            pageTransformer.transformPage(view, viewOffset);
        }
    }

    /**
     * @param transformer a new page transformer
     */

    public void setPageTransformer(ViewPager2.PageTransformer transformer) {
        // Passing null turns transforms off, since onPageScrolled then returns early.
        this.pageTransformer = transformer;
    }

    public ViewPager2.PageTransformer getPageTransformer() {

        return this.pageTransformer;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // no-op
    }

    @Override
    public void onPageSelected(int i) {
        // no-op
    }
}
