package app.backup;

/**
 * A dialog fragment that decides itself whether it closes when the browser navigates elsewhere.
 */
public interface NavigationDismissible {
	boolean shouldDismiss();
}
