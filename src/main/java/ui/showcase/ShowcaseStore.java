/*
 * Reports whether a showcase id has been recorded as shown in a dedicated preferences file.
 */
package ui.showcase;

import app.helpers.AppHelpers;
import prefs.sync.PrefsUtil;

public class ShowcaseStore {
    /**
     * The default -1 means no id, and for that value hasBeenShown always returns false.
     */
    public int showcaseId = -1;
    
    public boolean hasBeenShown() {
        // The key is "hasShot" followed by the id, so id 3 reads "hasShot3"; a missing key counts
        // as not shown.
        return showcaseId != -1 && PrefsUtil.getPrefs("showcase_internal").getBoolean(AppHelpers.newBuilder("hasShot").append(showcaseId).toString(), false);
    }
}
