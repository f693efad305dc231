package com.fenlerel.office.filesList;

import java.io.IOException;

/**
 * The archive's entry names are not UTF-8 and cannot be read until the user picks their encoding.
 */
public class NeedZipEncodingException extends IOException {
    public NeedZipEncodingException() {
        super("Zip entry names need an encoding");
    }
}
