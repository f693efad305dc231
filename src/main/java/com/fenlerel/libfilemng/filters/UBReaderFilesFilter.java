/*
 * Supplies the extensions and MIME types configured for UBReader under "filetypes-fc". They are
 * computed once when the class loads and shared by every instance, so later configuration changes
 * are not seen.
 */
package com.fenlerel.libfilemng.filters;

import com.fenlerel.office.Component;

import java.util.Set;

public class UBReaderFilesFilter extends FileExtFilter {

    public static final Set<String> ubReaderMimeTypes = unionOf(Component.getConfigSet("filetypes-fc", "UBReader", "mimes"));
    public static final Set<String> ubReaderExtensions = unionOf(Component.getConfigSet("filetypes-fc", "UBReader", "exts"));

    @Override
    public Set<String> getAllowedExts() {
        return ubReaderExtensions;
    }

    @Override
    public Set<String> getAllowedMimes() {
        return ubReaderMimeTypes;
    }

}
