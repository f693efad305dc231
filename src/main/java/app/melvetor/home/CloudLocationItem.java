/*
 * Home entry that carries a SpaceInfo, which starts as an empty instance so it is never null.
 */
package app.melvetor.home;

import app.storage.volumes.SpaceInfo;

public final class CloudLocationItem extends HomeItem {
    public SpaceInfo location = new SpaceInfo();
}
