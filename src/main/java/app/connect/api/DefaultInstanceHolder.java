/*
 * Holds one shared LoginAccount instance, reached through INSTANCE.
 */
package app.connect.api;

public final class DefaultInstanceHolder implements app.login.LoginAccount {
    public static final DefaultInstanceHolder INSTANCE = new DefaultInstanceHolder();
}
