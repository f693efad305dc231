/*
 * Searches a Box account for items matching a set of extensions and wraps each hit as a
 * BoxAccountEntry under the account's base Uri. The names serve both as comma-separated query text
 * and as the extension filter. The search is limited to ancestor folder "0", and
 * BoxContentHelper.collectAll gathers the results from a SearchPager.
 */
package cloud.zalneren.tasks;

import android.net.Uri;

import com.box.androidsdk.content.BoxApiSearch;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxItem;
import com.fenlerel.box.BoxAccountEntry;
import com.fenlerel.box.login.CommandeeredBoxSession;

import app.box.content.BoxContentHelper;
import app.box.content.SearchPager;
import app.helpers.AppHelpers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class BoxSearchEntries implements ThrowingFunction<BoxContentHelper, List<BoxAccountEntry>> {

    public final Set<String> names;

    public BoxSearchEntries(Set<String> names_) {
        names = names_;
    }

    @Override
    public final List<BoxAccountEntry> apply(BoxContentHelper helper) throws BoxException {

        Uri absoluteBase = helper.account.toUri();
        if (absoluteBase == null) {
            throw AppHelpers.createIllegalState();
        }

        // A null or empty set returns null rather than an empty list, and does so before any
        // search API is created.
        final int n = names != null ? names.size() : 0;
        if (n < 1) {
            return null;
        }

        final String[] fileExtensions = new String[n];
        // Example: names doc and pdf, in the set's iteration order, give query "doc, pdf" and
        // extensions [doc, pdf].
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (String name : names) {
            fileExtensions[i] = name;
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(name);
            ++i;
        }
        final String query = sb.toString();
        final String[] ancestorFolderIds = { "0" };

        // The search API is created lazily on first use
        if (helper.searchApi == null) {
            CommandeeredBoxSession session = helper.getSession();
            // The new BoxApiSearch is stored on the helper, so later calls with the same helper
            // reuse it.
            helper.searchApi = new BoxApiSearch(session);
        }
        final List<BoxItem> res = BoxContentHelper.collectAll(new SearchPager(helper.searchApi, query, ancestorFolderIds, fileExtensions));

        // No hits also yields null, so callers get null both for empty input and for empty
        // results.
        final int m = res != null ? res.size() : 0;
        if (m < 1) {
            return null;
        }

        List<BoxAccountEntry> rv = new ArrayList<>(m);

        // The raw iterator is cast per element, and the loop runs exactly m times, using the size
        // read above.
        Iterator ii = res.iterator();
        for (int j = 0; j < m; ++j) {
            BoxItem item = (BoxItem) ii.next();
            BoxAccountEntry entry = new BoxAccountEntry(helper.account, absoluteBase, item);
            rv.add(entry);
        }

        return rv;
    }
}
