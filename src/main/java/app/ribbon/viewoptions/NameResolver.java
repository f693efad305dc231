/*
 * Maps an optional suffix and a MIME type to a name string.
 */
package app.ribbon.viewoptions;

import androidx.annotation.Nullable;

public interface NameResolver {
    String resolveName(@Nullable String suffix, String mimeType);
}
