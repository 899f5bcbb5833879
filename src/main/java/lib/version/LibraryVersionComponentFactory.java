package lib.version;

import e.c.c.g.e_2;
import e.c.c.g.g_2;

/**
 * Stateless, so the single INSTANCE is shared; each call builds a new VersionInfoComponent.
 */
public final class LibraryVersionComponentFactory implements g_2 {
    public static final LibraryVersionComponentFactory INSTANCE = new LibraryVersionComponentFactory();

    public static g_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object a(e_2 container) {
        return VersionInfoComponent.create(container);
    }
}
