/*
 * Target of RootDirLoader.Populator.DEFAULT. It receives the loader, its arguments, the assembled
 * entry list and the exclusion set, and changes none of them.
 */
package e.k.p0.p3.rootlisteners;

import androidx.annotation.NonNull;

import com.fenlerel.libfilemng.fragment.root.RootFragmentArgs;

import java.util.List;
import java.util.Set;

public final class RootListPopulator {
  // Adds no further root entries.
  public static void populate(
      RootDirLoader.Populator populator,
      RootDirLoader rootDirLoader,
      RootFragmentArgs rootFragmentArgs,
      @NonNull List list,
      Set alreadyAddedUris) {
  }
}
