package app.login;

/**
 * Generic interface that declares no members.
 */
public interface ResultHolder<T> {
}
