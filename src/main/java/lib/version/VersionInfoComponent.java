package lib.version;

import e.c.c.g.d_2;
import e.c.c.g.e_2;
import e.c.c.g.n;

import java.util.Iterator;
import java.util.Set;

public class VersionInfoComponent implements VersionInfo {
    public final VersionRegistry registry;
    public final String versionString;

    /**
     * The given set is turned into text once, here; later changes to it are not seen.
     */
    public VersionInfoComponent(Set<LibraryVersion> versions, VersionRegistry registry) {
        this.versionString = describe(versions);
        this.registry = registry;
    }

    public static d_2<VersionInfo> component() {
        d_2.b b = d_2.a(VersionInfo.class);
        b.b(n.g(LibraryVersion.class));
        b.e(LibraryVersionComponentFactory.getInstance());
        return b.c();
    }

    public static VersionInfo create(e_2 container) {
        return new VersionInfoComponent(container.b(LibraryVersion.class), VersionRegistry.getInstance());
    }

    /**
     * Joins entries as name/version with single spaces, e.g. a 1.0 and b 2 give "a/1.0 b/2" in
     * iterator order; an empty set gives "".
     */
    public static String describe(Set<LibraryVersion> versions) {
        StringBuilder builder = new StringBuilder();
        Iterator<LibraryVersion> iterator = versions.iterator();
        while (iterator.hasNext()) {
            LibraryVersion libraryVersion = iterator.next();
            builder.append(libraryVersion.libraryName()).append('/').append(libraryVersion.version());
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    /**
     * The registry is read on every call, and its text is appended after one space only when it
     * has entries.
     */
    @Override
    public String getVersionInfo() {
        if (this.registry.getLibraryVersions().isEmpty()) {
            return this.versionString;
        }
        return this.versionString + " " + describe(this.registry.getLibraryVersions());
    }
}
