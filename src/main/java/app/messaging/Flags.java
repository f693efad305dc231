package app.messaging;

/**
 * Passed to Registrable.handle: a handler tells whether the event applied to the open activity,
 * to the app, and to the current screen. All three flags start out false.
 */
public class Flags {

    public boolean applyToActivity;
    public boolean applyToApp;
    public boolean current;

}
