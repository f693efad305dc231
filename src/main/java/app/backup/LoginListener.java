/*
 * Holds an open request for a login marker listener; declares no callbacks itself.
 */
package app.backup;

import com.fenlerel.login.ILogin;

public final class LoginListener implements ILogin.MarkerListener {
    public final FileOpener2.OpenRequest info;

    public LoginListener(FileOpener2.OpenRequest info) {
        this.info = info;
    }

}
