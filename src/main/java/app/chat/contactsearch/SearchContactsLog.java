/*
 * Debug logger for contact search, enabled when general logging or the contact-search debug flag
 * is on, as fixed at class load.
 */
package app.chat.contactsearch;

import android.util.Log;

import com.fenlerel.debug.DebugFlags;

import app.logging.Logger2;

import java.util.ArrayList;
import java.util.List;

public class SearchContactsLog {
    public static final boolean enabled = Logger2.enabled || DebugFlags.CHAT_SEARCH_CONTACTS.on;

    public static void log(Object... args) {
        if (!enabled) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        List<Throwable> errors = new ArrayList<>();
        for (Object arg : args) {
            if (arg instanceof Throwable){
                errors.add((Throwable)arg);
            }
            // Arguments are joined with tabs into one DEBUG line, so log("q", 3) gives "q\t3".
            // Each Throwable also gets its own ERROR line afterwards.
            sb.append(sb.length() == 0 ? "" : "\t");
            sb.append(arg);
        }
        Logger2.log(Log.DEBUG, "SearchContacts", sb.toString());
        for (Throwable err : errors) {
            Logger2.log(Log.ERROR, "SearchContacts", err.toString());
        }
    }
}
