/*
 * Home list item that may name a library type; the field can be null.
 */
package app.melvetor.home;

import androidx.annotation.Nullable;

import com.fenlerel.fc_common.library.LibraryType;

public class LibraryHomeEntry extends HomeItem {
    @Nullable
    public LibraryType libraryType;
}
