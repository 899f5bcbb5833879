package lib.version;

import com.google.firebase.components.Component;

public class VersionComponent {
    /**
     * A null libraryName or version throws before Component.intoSet is reached.
     */
    public static Component<?> versionComponent(String libraryName, String version) {
        return Component.intoSet(LibraryVersion.of(libraryName, version), LibraryVersion.class);
    }
}
