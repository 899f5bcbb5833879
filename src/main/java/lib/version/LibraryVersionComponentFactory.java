/*
 * A shared singleton factory whose create builds VersionInfo by reading the LibraryVersion set
 * from the component container.
 */
package lib.version;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class LibraryVersionComponentFactory implements ComponentFactory {
    public static final LibraryVersionComponentFactory INSTANCE = new LibraryVersionComponentFactory();

    public static ComponentFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Object create(ComponentContainer container) {
        // Delegates to VersionInfoComponent.create, which also pulls in the global
        // VersionRegistry.
        return VersionInfoComponent.create(container);
    }
}
