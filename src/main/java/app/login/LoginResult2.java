package app.login;

/**
 * Declares no members. It is passed to deliverResult.
 */
public interface LoginResult2 {
}
