/*
 * Declares one accessor, so code can obtain an ActivityResultRegistry without knowing its owner.
 */
package d.a.e;

import androidx.activity.result.ActivityResultRegistry;

public interface ActivityResultRegistryOwner {
    /**
     * Single accessor; implementers return the ActivityResultRegistry to use.
     */
    ActivityResultRegistry getActivityResultRegistry();
}
