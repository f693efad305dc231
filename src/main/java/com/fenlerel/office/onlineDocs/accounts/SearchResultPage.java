package com.fenlerel.office.onlineDocs.accounts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.accounts.files.FileEntry;

import java.util.List;

/**
 * One page of an account search: its entries and the cursor of the next page (null on the last).
 */
public class SearchResultPage {
    @NonNull
    public final List<FileEntry> entries;
    @Nullable
    public final String nextCursor;

    public SearchResultPage(@NonNull List<FileEntry> entries, @Nullable String nextCursor) {
        this.entries = entries;
        this.nextCursor = nextCursor;
    }
}
