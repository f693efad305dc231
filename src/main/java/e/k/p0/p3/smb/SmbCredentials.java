package e.k.p0.p3.smb;

/**
 * The user name and password for one SMB share, as typed into the login prompt or read from the
 * user info of an smb:// uri. Attached to the listing loader and to the entries it lists.
 */
public class SmbCredentials {
    public final String username;
    public final String password;

    public SmbCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
