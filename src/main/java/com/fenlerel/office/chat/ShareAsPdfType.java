package com.fenlerel.office.chat;

/**
 * How a document is shared to a chat from the "share as PDF" action: as a PDF copy or as the
 * original file. Travels as the intent extra "extraShareAsPdf".
 */
public enum ShareAsPdfType {
    PDF,
    ORIGINAL
}
