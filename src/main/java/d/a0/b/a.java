/*
 * Abstract RecyclerView adapter whose holders are b and which implements StatefulAdapter.
 * Subclasses implement x().
 */
package d.a0.b;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.StatefulAdapter;

public abstract class a extends RecyclerView.Adapter<b> implements StatefulAdapter {

    public class a_2 {

        public void a(boolean enabled) {
            throw null;
        }
    }

    public abstract boolean x();
}
