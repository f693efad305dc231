/*
 * Home list item for one storage root, carrying two byte counts that HomeLoader fills in.
 */
package com.fenlerel.files.home;

public final class HomeStorageEntry extends HomeItem
{
    double usedSpace;
    double totalSpace;
}
