/*
 * Mutable record of the converter's state: phase, progress, input name, size and extensions,
 * output extension, error and file. A new snapshot starts in IDLE. copy() returns a clone, so a
 * caller can pass on a value that later writes to the original's fields do not change.
 */
package app.convert.job;

import app.accounts.files.FileEntry;

import com.fenlerel.fc_common.converter.ConverterPhase;

public final class ConverterSnapshot implements Cloneable {
    public String outputExt;

    public ConvertError error;

    public String inputName;

    public ConverterPhase phase;

    public String inputExt;

    public double inputSize;

    public float progress;

    public FileEntry file;

    /**
     * Shallow copy: phase, file and error references are shared with the original.
     */
    public ConverterSnapshot copy() {
        try {
            Object clone = super.clone();
            return (ConverterSnapshot) clone;
        } catch (Throwable t) {
            // The class implements Cloneable, so super.clone() should not throw
            // CloneNotSupportedException. If anything is thrown anyway, it is rethrown unchecked
            // and unwrapped.
            throw sneakyThrow(t);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public ConverterSnapshot() {
        this.phase = ConverterPhase.IDLE;
    }
}
