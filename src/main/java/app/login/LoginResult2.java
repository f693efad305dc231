package app.login;

/**
 * Told when the login that ILogin.requestLogin asked for is there.
 */
public interface LoginResult2 {
    void onResult();
}
