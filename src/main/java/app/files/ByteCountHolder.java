package app.files;

/**
 * Out-parameter of FileUtils2.checkFileName: the UTF-8 byte count of the checked name.
 */
public final class ByteCountHolder {
    public int count;
}
