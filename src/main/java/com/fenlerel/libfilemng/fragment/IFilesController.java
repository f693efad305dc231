/*
 * Pairs a controller, which reloads a file list and takes a filter, sort, view mode and selection,
 * with the container that shows the list. The container takes entry selection and click, progress
 * and list-change callbacks. It also reports the current Uri, sort, filter, search state and
 * analyzer mode, and setFilesController links it to its controller.
 */
package com.fenlerel.libfilemng.fragment;

import android.net.Uri;

import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.office.filesList.IListEntry;

import java.util.Collection;

public interface IFilesController
{
	void reload();

	void setFileFilter(FileExtFilter filter, boolean onlyIfChanged);

	void setSort(DirSort sort, boolean onlyIfChanged);

	void setViewMode(DirViewMode viewMode);

	void setSelection(Collection<Uri> uris);

	public interface IFilesContainer
	{
		void onEntrySelected(IListEntry entry);

		void onEntryClick2(IListEntry entry);

		void showProgress();

		void hideProgress();

		void onListChanged();

		void updateSort(DirSort sort, boolean uiOnly);

		void notifyDataChanged();

		void applyFileFilter(FileExtFilter fileExtFilter);

		void applySort(DirSort sort, boolean uiOnly);

		void applyViewMode(DirViewMode viewMode);

		void setViewModeOnly(DirViewMode viewMode);

		void setFileFilterOnly(FileExtFilter filter);

		Uri getCurrentUri();

		DirSort getDirSort();

		AnalyzerMode getAnalyzerMode();

		void setAnalyzerMode(AnalyzerMode mode);

		FileExtFilter getFileFilter();

		boolean isInSearch();

		void clearSelection();

		void setFilesController(IFilesController filesController);

		void invalidateOptions();

	    /**
	     * Analyzer view is grouped either by category or by directory.
	     */
	    public enum AnalyzerMode {Category, Dir}
	}
}
