package app.actions.browse;

import com.fenlerel.libfilemng.fragment.deepsearch.DeepSearchFragment;

/**
 * Deep search hooks implementation with no members of its own
 *
 */
public final class DeepSearchNoOpListener implements DeepSearchFragment.DeepSearchHooks {
}
