package com.km.cartooncamera;

import e.b.a.r.a;

/**
 * Declares no members; all behavior comes from the superclass it extends.
 */
public final class GlideModule extends a {}
