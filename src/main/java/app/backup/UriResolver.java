package app.backup;

/**
 * Another name of the URI facade UriOps (UriResolver.getStorageSpace, UriResolver.Companion).
 */
public final class UriResolver extends UriOps {
    private UriResolver() {
    }
}
