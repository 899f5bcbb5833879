/*
 * Checks that VersionInfo reports library versions as space-separated name/version pairs, whether
 * a Firebase ComponentRuntime wires it or it is built directly with a VersionRegistry.
 */
package lib.version;

import static org.junit.Assert.assertEquals;

import com.google.firebase.components.ComponentRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class VersionInfoComponentTest {

    @Test
    public void runtimeJoinsRegisteredLibraryVersions() {
        // Runnable::run makes the runtime's executor run its tasks on the test thread.
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                VersionComponent.versionComponent("glide", "4.12.0"), VersionComponent.versionComponent("billing", "4.0.0"),
                VersionInfoComponent.component());
        String info = runtime.get(VersionInfo.class).getVersionInfo();
        // Compared as sets because entry order is not asserted, so "billing/4.0.0 glide/4.12.0"
        // also passes.
        assertEquals(new HashSet<>(Arrays.asList("glide/4.12.0", "billing/4.0.0")), new HashSet<>(Arrays.asList(info.split(" "))));
    }

    @Test
    public void describeJoinsNameSlashVersionThenRegistryEntries() {
        assertEquals("", VersionInfoComponent.describe(Collections.emptySet()));
        VersionRegistry registry = new VersionRegistry();
        VersionInfo info = new VersionInfoComponent(Collections.singleton(LibraryVersion.of("a", "1")), registry);
        assertEquals("a/1", info.getVersionInfo());
        // Although this is added after construction, the next call shows it, so the registry is
        // read on each getVersionInfo and comes after the constructor's entries.
        registry.libraryVersions.add(LibraryVersion.of("c", "3"));
        assertEquals("a/1 c/3", info.getVersionInfo());
    }
}
