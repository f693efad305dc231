package app.messaging;

/**
 * Passed to Registrable.handle. All three flags start out false.
 */
public class Flags {

    public boolean flagA;
    public boolean flagB;
    public boolean flagC;

}
