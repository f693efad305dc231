/*
 * Builds the extension and MIME sets that the office file browser accepts, starting from
 * Component.OfficeFileBrowser. When the current license checker reports no support for them, it
 * drops the entries listed in DocumentsFilter.IWORK_EXTS and IWORK_MIMES. Both sets are rebuilt on
 * every call, so the next read reflects a license change.
 */
package com.fenlerel.libfilemng.filters;

import com.fenlerel.filemano.R;
import com.fenlerel.office.Component;

import app.billing.purchase.LicenseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class OfficeBrowserFilesFilter extends FileExtFilter {
    @Override
    public Set<String> getAllowedExts() {
        // The list is copied so the iterator can remove entries. For example, [a, b, a] with b in
        // IWORK_EXTS ends as the set {a}, because the HashSet also folds duplicates.
        List<String> docExts = new ArrayList<>(Component.OfficeFileBrowser.getExtensions());

        if (!LicenseManager.getInstance().getLicenseChecker().supportIWorkFiles()) {
            for (Iterator<String> iterator = docExts.iterator(); iterator.hasNext(); ) {
                String docExt = iterator.next();
                if (DocumentsFilter.IWORK_EXTS.contains(docExt)) {
                    iterator.remove();
                }
            }
        }

        return Collections.unmodifiableSet(new HashSet<>(docExts));
    }

    @Override
    public Set<String> getAllowedMimes() {
        // The MIME list goes through the same copy, filter and fold steps as the extensions above,
        // using IWORK_MIMES.
        List<String> docMimes = new ArrayList<>(Component.OfficeFileBrowser.getMimeTypes());

        if (!LicenseManager.getInstance().getLicenseChecker().supportIWorkFiles()) {
            for (Iterator<String> iterator = docMimes.iterator(); iterator.hasNext(); ) {
                String docMime = iterator.next();
                if (DocumentsFilter.IWORK_MIMES.contains(docMime)) {
                    iterator.remove();
                }
            }

        }

        return Collections.unmodifiableSet(new HashSet<>(docMimes));
    }

    @Override
    public int getEmptyMessageRes() {
        return R.string.no_document_files;
    }
}
