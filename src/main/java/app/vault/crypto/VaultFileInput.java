package app.vault.crypto;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class VaultFileInput implements Closeable {
    public InputStream stream; // decrypting stream
    public String name; // plaintext name
    public long position;
    public int totalLength; // length of the header in the encrypted file

    public VaultFileInput() {}

    public VaultFileInput(String name) {
        this.name = name;
    }

    @Override
    public void close() throws IOException {
        try {
            if (stream != null)
                stream.close();
        } finally {
            stream = null;
        }
    }
}
