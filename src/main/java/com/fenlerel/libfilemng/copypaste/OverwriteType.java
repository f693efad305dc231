/*
 * Choices for a name clash during paste, each wrapping its matching Files API deduplicate
 * strategy: fail, override or duplicate.
 */
package com.fenlerel.libfilemng.copypaste;

import com.fenlerel.connect.common.api.Files;

public enum OverwriteType {
    Skip(Files.DeduplicateStrategy.fail),
    Overwrite(Files.DeduplicateStrategy.override),
    Duplicate(Files.DeduplicateStrategy.duplicate);

    public final Files.DeduplicateStrategy msStrategy;

    OverwriteType(Files.DeduplicateStrategy msStrategy) {
        this.msStrategy = msStrategy;
    }
}
