/*
 * Final RecyclerView view holder used by adapter a. Its protected constructor is reachable only
 * within this package.
 */
package d.a0.b;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class b extends RecyclerView.ViewHolder {

    public FrameLayout M() {

        throw null;
    }

    protected b() {

        super(null);
    }
}
