package app.chat.contactsearch;

/**
 * Has no methods. The adapter passes its listener3 to every holder as contactListener.
 */
public interface ContactListener {
}
