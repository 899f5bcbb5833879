package com.km.glideimageloader;

import e.b.a.r.a;

/**
 * Final and empty; everything it does comes from its superclass a.
 */
public final class GlideModule extends a {
}
