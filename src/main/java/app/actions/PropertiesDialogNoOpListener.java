package app.actions;

import com.fenlerel.libfilemng.fragment.dialog.PropertiesDialogFragment;

/**
 * Shared stateless PropertiesDialogFragment listener instance that adds no behavior of its own.
 */
public final class PropertiesDialogNoOpListener implements PropertiesDialogFragment.Companion.Listener {

    public static final PropertiesDialogNoOpListener INSTANCE = new PropertiesDialogNoOpListener();

}
