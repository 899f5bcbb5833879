/*
 * Lazily creates one registry for the whole process, using double-checked locking on a volatile
 * field, and holds a HashSet of LibraryVersion.
 */
package lib.version;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class VersionRegistry {
    public static volatile VersionRegistry instance = null;
    public final Set<LibraryVersion> libraryVersions = new HashSet<>();

    public static VersionRegistry getInstance() {
        VersionRegistry result = instance;
        if (result == null) {
            synchronized (VersionRegistry.class) {
                result = instance;
                if (result == null) {
                    result = new VersionRegistry();
                    instance = result;
                }
            }
        }
        return result;
    }

    public Set<LibraryVersion> getLibraryVersions() {
        synchronized (this.libraryVersions) {
            // The lock only covers creating the read-only view; the view stays live, so later
            // reads see changes made to the set.
            return Collections.unmodifiableSet(this.libraryVersions);
        }
    }
}
