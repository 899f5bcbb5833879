package com.km.glideimageloader;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Final and empty; everything it does comes from its superclass AppGlideModule.
 */
public final class GlideModule extends AppGlideModule {
}
