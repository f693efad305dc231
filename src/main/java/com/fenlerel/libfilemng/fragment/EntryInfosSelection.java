/*
 * Parcelable record of a file-list selection. It holds the set of selected URIs plus file, folder,
 * root and selected counters and a mode value. writeToParcel and the Parcel constructor must
 * handle fields in the same order. isEmpty looks only at mode, and isSelected looks only at the
 * URI set.
 */
package com.fenlerel.libfilemng.fragment;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenlerel.office.filesList.IListEntry;

import java.util.HashSet;
import java.util.Set;

public class EntryInfosSelection implements Parcelable {
	public static boolean isMultiSelectAllowed() {
		return true;
	}

	Set<Uri> selectedUriSet = new HashSet<Uri>();

	public EntryInfosSelection() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Layout: the URI count, each URI, then fileCount, dirCount, rootCount, selectedCount and
		// mode. The Parcel constructor reads them back in exactly this sequence.
		dest.writeInt(selectedUriSet.size());
		for (Uri uri : selectedUriSet) dest.writeParcelable(uri, 0);
		dest.writeInt(fileCount);
		dest.writeInt(dirCount);
		dest.writeInt(rootCount);
		dest.writeInt(selectedCount);
		dest.writeInt(mode);
	}

	public EntryInfosSelection(Parcel src) {
		// Counts down from the written size, so a count of zero or less leaves the set empty.
		for (int len = src.readInt(); len > 0; len--) {
			Uri uri = src.readParcelable(null);
			selectedUriSet.add(uri);
		}
		fileCount = src.readInt();
		dirCount = src.readInt();
		rootCount = src.readInt();
		selectedCount = src.readInt();
		mode = src.readInt();
	}

	public static final Creator<EntryInfosSelection> CREATOR =
			new Creator<EntryInfosSelection>() {
				@Override
				public EntryInfosSelection createFromParcel(Parcel source) {
					return new EntryInfosSelection(source);
				}

				@Override
				public EntryInfosSelection[] newArray(int size) {
					return new EntryInfosSelection[size];
				}
			};

	public final boolean isEmpty() {
		return mode == 0;
	}

	HashSet<Uri> selectedUris;
	int fileCount, dirCount, rootCount;
	int selectedCount;
	int mode;

	/**
	 * Looks up the entry's URI with HashSet equality, so two entries with equal URIs count as one
	 * selection.
	 */
	public final boolean isSelected(IListEntry entry) {
		return selectedUriSet.contains(entry.getUri());
	}
}
