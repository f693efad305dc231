/*
 * Holds the state of one Google sign-in flow. That state is the OAuth scopes it asks for (e-mail
 * and full Drive access), the callback that hands results to a background AuthFinisher, and the
 * single pending request. The flow's own lock guards the pending request, and AuthFinisher clears
 * it once it completes.
 */
package app.gdrive.auth;

import androidx.annotation.AnyThread;
import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.credentials.GoogleAuth;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class AuthFlow extends GoogleAuth {
    @NonNull
    public static final Collection<String> SCOPES = Collections.unmodifiableCollection(
            Arrays.asList(
                    "https://www.googleapis.com/auth/userinfo.email",
                    "https://www.googleapis.com/auth/drive"
            )
    );

    @NonNull
    public final GoogleAuth.AuthCallback callback = new AuthFlowCallback(this);

    /**
     * Sign-in request waiting for the result of the authorization
     */
    public interface Pending {

    }

    /**
     * Null means no request is waiting. Finishing a sign-in while it is null throws
     * IllegalStateException.
     */
    @GuardedBy("this")
    @Nullable
    public Pending pending = null;

    @AnyThread
    public AuthFlow() {
        super();
    }

}
