/*
 * Interface with no members, the host argument type of LoginFactory.createLogin.
 */
package app.login;

public interface LoginHost {
}
