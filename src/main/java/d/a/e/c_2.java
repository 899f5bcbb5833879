package d.a.e;

import androidx.activity.result.ActivityResultRegistry;

public interface c_2 {
    /**
     * Single accessor; implementers return the ActivityResultRegistry to use.
     */
    ActivityResultRegistry p();
}
