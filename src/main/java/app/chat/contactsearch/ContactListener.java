package app.chat.contactsearch;

/**
 * Has no methods. The adapter passes its contactListener to every holder.
 */
public interface ContactListener {
}
