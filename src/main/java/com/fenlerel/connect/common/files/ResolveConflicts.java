package com.fenlerel.connect.common.files;

/**
 * How a copy or move treats entries that already exist in the target folder.
 */
public enum ResolveConflicts {

	failOnConflictingFiles, // report an error if any of the file entries exists in the target

	failOnConflictingFilesOrFolders, // report an error if any of the file entries or folders exist in the target

	skipConflictingFiles, // skip colliding file entries, no error

	skipConflictingFilesOrFolders, // skip colliding folders and file entries, no error

	overrideConflictingFiles, // override colliding files

	renameConflictingFiles // if there is an existing file entry in the target folder, rename the new entry
}
