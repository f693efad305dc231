/*
 * Operations that TagManagerProxy needs from a tag-manager backend: key lookup, container refresh,
 * version and ID, an init wait, data-layer updates and license changes.
 */
package com.fenlerel.tagmanager;

public interface TagManagerService
{
	String getString (String key);

	void refreshTagContainer (boolean force);

	void awaitInit ();

	void licenseChanged ();

	void updateDataLayerVariable (String name, Object value);

	int getContainerVersion ();

	String tagManagerContainerId ();
}
