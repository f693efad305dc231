package app.files;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes everything to two writers: the first (the main output) and a copy.
 */
public class TeeWriter extends Writer {
    private final Writer main;
    private final Writer copy;

    public TeeWriter(Writer main, Writer copy) {
        this.main = main;
        this.copy = copy;
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        main.write(cbuf, off, len);
        copy.write(cbuf, off, len);
    }

    @Override
    public void flush() throws IOException {
        main.flush();
        copy.flush();
    }

    /**
     * Closes both; the second is closed even when closing the first fails.
     */
    @Override
    public void close() throws IOException {
        try {
            main.close();
        } finally {
            copy.close();
        }
    }
}
