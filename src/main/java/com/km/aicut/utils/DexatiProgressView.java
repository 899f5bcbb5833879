/*
 * Adds no behaviour to ProgressBar; the (Context, AttributeSet) constructor is what lets layout
 * XML inflate it.
 */
package com.km.aicut.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Spinning progress indicator of the AI cut screen (iv_progress in activity_aicut).
 */
public class DexatiProgressView extends ProgressBar {
   public DexatiProgressView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }
}
