package d.a0.b;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Abstract; concrete subclasses supply x and work with holders of type b.
 */
public abstract class a extends RecyclerView.g_2<b> implements c_2 {

    public class a_2 {

        public void a(boolean enabled) {
            throw null;
        }
    }

    public abstract boolean x();
}
