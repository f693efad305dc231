/*
 * One loaded page of search results, carrying the next-page cursor and whether it is the first or
 * the last page, or an error instead. The error form leaves cursor null and both flags false.
 */
package app.chat.contactsearch;

import e.k.navigation.open.ResultHolder;
import app.contacts.ContactSearchResult2;

import java.util.List;

public class ContactSearchData extends ResultHolder<ContactSearchResult2> {
    public String cursor;
    public boolean firstPage;
    public boolean endReached;

    public ContactSearchData(List<ContactSearchResult2> result, String cursor, boolean firstPage, boolean endReached) {
        super(result);
        this.cursor = cursor;
        this.firstPage = firstPage;
        this.endReached = endReached;
    }

    public ContactSearchData(Throwable error) {
        super(error);
    }
}
