package app.backup;

/**
 * What the browser host offers to the screens about the shown location: breadcrumbs, offline
 * availability, theme change and the FAB.
 */
public interface LocationHost {
	void onLocationChanged();

	void setBreadcrumbsDummy();

	boolean isOfflineAvailable();

	boolean isChangingTheme();

	void updateFab();

	boolean collapseFab();
}
