/*
 * Loader state for the chats list, adding the search query; a null or empty query selects the full
 * group list.
 */
package app.chats;

import app.ribbon.viewoptions.DirState;

public class ChatsLoadParams extends DirState {
    public String query;
}
