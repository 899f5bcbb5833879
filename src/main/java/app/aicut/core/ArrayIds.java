/*
 * Maps the background options string-array resource to a constant for the AI cut screen.
 */
package app.aicut.core;

import com.km.cartooncamera.R;

/**
 * Ids of the string arrays AICutScreen uses.
 */
public final class ArrayIds {
    public static final int background_options = R.array.background_options;
}
