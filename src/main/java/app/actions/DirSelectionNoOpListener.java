/*
 * Single shared instance of DirSelection.SongLookup that declares no members of its own.
 */
package app.actions;

import com.fenlerel.libfilemng.fragment.base.DirSelection;

public final class DirSelectionNoOpListener implements DirSelection.SongLookup {

    public static final DirSelectionNoOpListener INSTANCE = new DirSelectionNoOpListener();

}
