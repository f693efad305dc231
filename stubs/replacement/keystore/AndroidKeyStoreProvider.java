package replacement.keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Stands in for the device's key store (the "AndroidKeyStore" provider), which a JVM host such as Robolectric
 * lacks. Only what the vault's fingerprint unlock calls: a KeyGenerator "AES" that makes a key with the JDK's
 * AES under the alias of its KeyGenParameterSpec and keeps it in memory, and the KeyStore "AndroidKeyStore"
 * that hands it back by alias. Installed by the host set-up (StartApp, tests).
 */
public final class AndroidKeyStoreProvider extends Provider {
    static final Map<String, SecretKey> keys = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "Stand-in for the device's key store");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    /** Adds the provider, as the device's start does (in place of one that another Robolectric sandbox added). */
    public static void install() {
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    public static final class Generator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is needed");
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is needed");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            try {
                KeyGenerator aes = KeyGenerator.getInstance("AES", "SunJCE");
                aes.init(spec.getKeySize() > 0 ? spec.getKeySize() : 128); // the device's default AES size
                SecretKey key = aes.generateKey();
                keys.put(spec.getKeystoreAlias(), key);
                return key;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The store's members that the app calls; the others are not offered. */
    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            return keys.get(alias);
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // the device's store needs no loading
        }

        private static UnsupportedOperationException notOffered() {
            return new UnsupportedOperationException("not offered by the key store's stand-in");
        }

        @Override public Certificate[] engineGetCertificateChain(String alias) { throw notOffered(); }
        @Override public Certificate engineGetCertificate(String alias) { throw notOffered(); }
        @Override public Date engineGetCreationDate(String alias) { throw notOffered(); }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw notOffered(); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw notOffered(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw notOffered(); }
        @Override public void engineDeleteEntry(String alias) { throw notOffered(); }
        @Override public Enumeration<String> engineAliases() { throw notOffered(); }
        @Override public boolean engineContainsAlias(String alias) { throw notOffered(); }
        @Override public int engineSize() { throw notOffered(); }
        @Override public boolean engineIsKeyEntry(String alias) { throw notOffered(); }
        @Override public boolean engineIsCertificateEntry(String alias) { throw notOffered(); }
        @Override public String engineGetCertificateAlias(Certificate cert) { throw notOffered(); }
        @Override public void engineStore(OutputStream stream, char[] password) { throw notOffered(); }
    }
}
