package app.chat.cache;

/**
 * A person as the chat cache knows them: an account of the server (accountId) and/or a device
 * contact (nativeId). Stored as a row of `profiles` (Profile2).
 */
public class ChatMember {
    public String accountId;
    public String email;
    public String phone;
    public String name;
    /** The name the device's contacts give this person. */
    public String localName;
    public String photoUrl;
    public String nativeId;
    public boolean sameSubscription;
    public boolean hasOsWithChats;
    public boolean hasFcWithChats;

    /**
     * The name to show: the device contact's name first.
     */
    public String getDisplayName() {
        if (localName != null && !localName.isEmpty()) {
            return localName;
        }
        if (name != null && !name.isEmpty()) {
            return name;
        }
        return email != null ? email : phone;
    }
}
