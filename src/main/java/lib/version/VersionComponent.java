package lib.version;

import e.c.c.g.d_2;

public class VersionComponent {
    /**
     * A null libraryName or version throws before d_2.g is reached.
     */
    public static d_2<?> versionComponent(String libraryName, String version) {
        return d_2.g(LibraryVersion.of(libraryName, version), LibraryVersion.class);
    }
}
