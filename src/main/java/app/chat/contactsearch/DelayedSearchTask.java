/*
 * Runs a network contact search for a ContactSearchLoader on its own thread after a half-second
 * pause. If the loader was reset or its load cancelled during the pause, no search is made.
 * Otherwise the search uses the loader's query, cursor and pageSize, with the loader as callback.
 */
package app.chat.contactsearch;

import com.fenlerel.connect.common.beans.ContactSearchResult;
import com.fenlerel.connect.common.beans.PaginatedResults;
import com.fenlerel.connect.common.files.ListOptions;

import app.connect.api.ApiCall;
import app.login.ResultHolder;
import groups.GroupService;

public class DelayedSearchTask implements Runnable {

    public final ContactSearchLoader loader;
    public final GroupService searchService;

    public DelayedSearchTask(ContactSearchLoader loader, GroupService searchService) {
        this.loader = loader;
        this.searchService = searchService;
    }

    @Override
    public void run() {
        try {
            // An interrupted sleep is only printed, and the task goes straight on to the cancel
            // check.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (loader.isReset() || loader.isLoadInBackgroundCanceled()) {
            return;
        }
        ResultHolder<PaginatedResults<ContactSearchResult>> resultHolder = searchService.searchWithNativesQuick(
                loader.query,
                true,
                new ListOptions(loader.cursor,loader.pageSize)
        );
        ((ApiCall) resultHolder).delegate(loader);
    }
}
