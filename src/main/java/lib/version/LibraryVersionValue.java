/*
 * Concrete value type behind LibraryVersion.of. It rejects a null name or version when it is
 * built. It compares by content with any LibraryVersion, not only this class.
 */
package lib.version;

import javax.annotation.Nonnull;

public final class LibraryVersionValue extends LibraryVersion {
    public final String libraryName;
    public final String version;

    public LibraryVersionValue(String libraryName, String version) {
        // The name is checked and stored before the version is checked, so a null version throws
        // even after the name has been assigned.
        if (libraryName == null) {
            throw new NullPointerException("Null libraryName");
        }
        this.libraryName = libraryName;
        if (version == null) {
            throw new NullPointerException("Null version");
        }
        this.version = version;
    }

    @Override
    @Nonnull
    public String libraryName() {
        return this.libraryName;
    }

    @Override
    @Nonnull
    public String version() {
        return this.version;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof LibraryVersion)) {
            return false;
        }
        LibraryVersion other = (LibraryVersion) o;
        return this.libraryName.equals(other.libraryName()) && this.version.equals(other.version());
    }

    @Override
    public int hashCode() {
        // It mixes both string hashes with the 1000003 multiplier. Int overflow wraps silently,
        // which still gives the same result for equal values and so matches equals.
        return ((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ this.version.hashCode();
    }

    @Override
    public String toString() {
        return "LibraryVersion{libraryName=" + this.libraryName + ", version=" + this.version + "}";
    }
}
