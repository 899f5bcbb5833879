/*
 * Empty AppGlideModule subclass, so Glide's defaults apply across the app.
 */
package com.km.cartooncamera;

import com.bumptech.glide.module.AppGlideModule;

public final class GlideModule extends AppGlideModule {}
