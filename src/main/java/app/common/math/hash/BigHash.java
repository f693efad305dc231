package app.common.math.hash;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A large-number digest of a text: SHA-512 applied the given number of rounds, read as a positive integer. */
public final class BigHash {

    private BigHash() {
    }

    public static BigInteger compute(String text, int rounds) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-512");
        byte[] d = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < Math.max(1, rounds); i++) {
            d = md.digest(d);
        }
        return new BigInteger(1, d);
    }
}
