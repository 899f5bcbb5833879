/*
 * Provides VersionInfo as a component that depends on every LibraryVersion in the container's set.
 * component() builds it through LibraryVersionComponentFactory, which calls create and then the
 * constructor. The container set is formatted once when the object is built, while registry
 * entries are read and appended on each getVersionInfo call.
 */
package lib.version;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class VersionInfoComponent implements VersionInfo {
    public final VersionRegistry registry;
    public final String versionString;

    public VersionInfoComponent(Set<LibraryVersion> versions, VersionRegistry registry) {
        this.versionString = describe(versions);
        this.registry = registry;
    }

    public static Component<VersionInfo> component() {
        return Component.builder(VersionInfo.class)
                .add(Dependency.setOf(LibraryVersion.class))
                .factory(LibraryVersionComponentFactory.getInstance())
                .build();
    }

    public static VersionInfo create(ComponentContainer container) {
        return new VersionInfoComponent(container.setOf(LibraryVersion.class), VersionRegistry.getInstance());
    }

    /**
     * Example: a set holding (a, 1) and (b, 2) gives "a/1 b/2", with the order following set
     * iteration; an empty set gives "".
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

    @Override
    public String getVersionInfo() {
        // An empty registry adds nothing, so no trailing space is appended.
        if (this.registry.getLibraryVersions().isEmpty()) {
            return this.versionString;
        }
        return this.versionString + " " + describe(this.registry.getLibraryVersions());
    }
}
