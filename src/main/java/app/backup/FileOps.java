package app.backup;

/**
 * Another name of the URI facade app.backup.UriOps: its static members, fields and nested types
 * are reached through this name too.
 */
public final class FileOps extends app.backup.UriOps {
    private FileOps() {
    }
}
