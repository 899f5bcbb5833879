/*
 * A name and version pair kept as a value; of builds it, and both parts are checked for null.
 */
package lib.version;

import com.google.auto.value.AutoValue;

import javax.annotation.Nonnull;

@AutoValue
public abstract class LibraryVersion {
    @Nonnull
    public abstract String libraryName();

    @Nonnull
    public abstract String version();

    public static LibraryVersion of(String name, String version) {
        return new LibraryVersionValue(name, version);
    }
}
