package com.fenlerel.office.OOXML;

/** Reading an Office Open XML document was cancelled. */
public class OOXMLCanceledException extends OOXMLException {

    public OOXMLCanceledException() {
        super("canceled");
    }
}
