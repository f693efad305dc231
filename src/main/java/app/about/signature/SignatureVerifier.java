package app.about.signature;

import android.util.Base64;

import com.fenlerel.office.exceptions.ValidationException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs values with HMAC-SHA256 for one context (e.g. "package:sku"), so a stored signature can be
 * compared with a freshly computed one. The key is the given secret, or the context itself when
 * the secret is empty; the salt is appended to every value.
 */
public class SignatureVerifier {

    private final byte[] secret;
    private final String context;
    private final String salt;

    public SignatureVerifier(byte[] secret, String context, String salt) {
        this.secret = secret != null ? secret.clone() : new byte[0];
        this.context = context != null ? context : "";
        this.salt = salt != null ? salt : "";
    }

    /** Base64 (URL-safe, no padding) of HMAC-SHA256(context + ":" + value + salt). */
    public String computeSignature(String value) throws ValidationException {
        if (value == null)
            throw new ValidationException("nothing to sign");
        byte[] key = secret.length > 0 ? secret : context.getBytes(StandardCharsets.UTF_8);
        if (key.length == 0)
            throw new ValidationException("no signing key");
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            byte[] sig = mac.doFinal((context + ":" + value + salt).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(sig, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new ValidationException(e);
        }
    }
}
