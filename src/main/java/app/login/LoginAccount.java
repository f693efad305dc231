/*
 * Interface with no members, used as the return type of LoginHelper.getProfile.
 */
package app.login;

public interface LoginAccount {
}
