/*
 * Stands in for the contact side of the vendor's connect server (the "contacts" RPC path of
 * com.fenlerel.connect.common.api.Contacts), which cannot be had. Installed on the connect
 * server's replacement by its constructor (install(server)).
 *
 * The people are the replacement's accounts: a search finds every other account whose name or
 * verified e-mail address or phone number holds the text (any case). The device's own contacts
 * are not sent to this server, so includeNatives adds nothing. All hits come on one page.
 * Commands not written here answer faeNotImplemented, as the server replacement does for any
 * missing method.
 */
package replacement.chat;

import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.ContactSearchResult;
import com.fenlerel.connect.common.beans.ContactSearchSection;
import com.fenlerel.connect.common.beans.PaginatedResults;
import com.fenlerel.connect.common.files.ListOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import replacement.connect.ConnectServer;
import replacement.connect.ServerState;

public final class ContactsHandler {

    final ServerState state;

    ContactsHandler(ServerState state) {
        this.state = state;
    }

    /** Registers a new handler for the "contacts" path of the server and returns it. */
    public static ContactsHandler install(ConnectServer server) {
        ContactsHandler handler = new ContactsHandler(server.state);
        server.register("contacts", handler);
        return handler;
    }

    public synchronized PaginatedResults<ContactSearchResult> searchWithNativesQuick(String text, Boolean includeNatives, ListOptions options) {
        String me = GroupsHandler.caller();
        String needle = text != null ? text.trim().toLowerCase(Locale.ROOT) : "";
        List<ContactSearchResult> hits = new ArrayList<>();
        for (ServerState.Account a : state.accounts.values()) {
            if (a.id.equals(me)) {
                continue;
            }
            AccountProfile p = state.person(a.id);
            boolean match = a.name != null && a.name.toLowerCase(Locale.ROOT).contains(needle);
            for (Map.Entry<String, Boolean> alias : a.aliases.entrySet()) {
                if (!Boolean.TRUE.equals(alias.getValue())) {
                    continue;
                }
                if (alias.getKey().contains("@")) {
                    p.setEmail(alias.getKey());
                } else {
                    p.setPhone(alias.getKey());
                }
                match |= alias.getKey().toLowerCase(Locale.ROOT).contains(needle);
            }
            if (match) {
                hits.add(new ContactSearchResult(p, null).setSection(ContactSearchSection.accounts));
            }
        }
        return new PaginatedResults<>(null, hits);
    }
}
