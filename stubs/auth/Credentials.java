/* Stands in for a type of the OneDrive auth/session layer that the app's app.onedrive2 classes build on
 * (an outside library no registry serves). Own code written from those callers: only what they name. */
package auth;

import java.util.Date;

/** The tokens of a sign-in and when the access token expires (null: not known). */
public class Credentials {
    public String accessToken;
    public Date expiresAt;
}
