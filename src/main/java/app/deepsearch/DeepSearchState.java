/*
 * Loader state carrying the search text; the loader treats null and empty as the same query.
 */
package app.deepsearch;

import androidx.annotation.Nullable;

import app.ribbon.viewoptions.DirState;

public class DeepSearchState extends DirState {
	@Nullable
	public String query = null;
}
