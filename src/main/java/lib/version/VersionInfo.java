/*
 * Single method returning the version text; implementers decide its format.
 */
package lib.version;

/**
 * Gives the versions of the libraries in use as text, e.g. "a/1.0 b/2".
 */
public interface VersionInfo {
    String getVersionInfo();
}
