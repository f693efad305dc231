package app.actions;

import com.fenlerel.libfilemng.fragment.dialog.PropertiesDialogFragment;

/**
 * Shared stateless Section.Listener instance that adds no behavior of its own.
 */
public final class PropertiesDialogNoOpListener implements PropertiesDialogFragment.Section.Listener {

    public static final PropertiesDialogNoOpListener INSTANCE = new PropertiesDialogNoOpListener();

}
