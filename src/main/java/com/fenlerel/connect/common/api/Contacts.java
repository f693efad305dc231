/*
 * Three read calls on the contacts path: a plain count, and two queries answering PaginatedResults
 * whose page is set by ListOptions.
 */
package com.fenlerel.connect.common.api;

import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.ContactSearchResult;
import com.fenlerel.connect.common.beans.PaginatedResults;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;

import java.util.Date;

/** Other accounts the signed-in one can reach. */
@Path("contacts")
public interface Contacts {
    @Command("getTotalAccountsInDatastore")
    Integer getTotalAccountsInDatastore();

    /**
     * Besides the options, sends a Date as since and reads AccountProfile entries.
     */
    @Command("loadUpdatedContacts")
    PaginatedResults<AccountProfile> loadUpdatedContacts(@Param("since") Date since, @Param("options") ListOptions options);

    /**
     * includeNatives is a boxed Boolean, so null can be sent besides true or false.
     */
    @Command("searchWithNativesQuick")
    PaginatedResults<ContactSearchResult> searchWithNativesQuick(@Param("text") String text, @Param("includeNatives") Boolean includeNatives, @Param("options") ListOptions options);
}
