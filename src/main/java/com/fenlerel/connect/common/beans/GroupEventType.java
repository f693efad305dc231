/*
 * Kinds of group events. containsAddedFiles returns true only for filesAdded and groupCreated; any
 * other value, or null, gives false.
 */
package com.fenlerel.connect.common.beans;

public enum GroupEventType {
    accountsAdded,
    accountsRemoved,
    filesAdded,
    filesRemoved,
    groupCreated,
    message,
    eventRemoved,
    nameEdit,
    pictureEdit,
    offline_file_save,
    download_file;

    public static boolean containsAddedFiles(GroupEventType eventType) {
        return eventType == GroupEventType.filesAdded || eventType == GroupEventType.groupCreated;
    }

}
