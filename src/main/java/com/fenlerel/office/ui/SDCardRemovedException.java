package com.fenlerel.office.ui;

import java.io.IOException;

/** The SD card that held the file was removed. */
public class SDCardRemovedException extends IOException {

    public SDCardRemovedException() {
        super();
    }

    public SDCardRemovedException(String message) {
        super(message);
    }
}
