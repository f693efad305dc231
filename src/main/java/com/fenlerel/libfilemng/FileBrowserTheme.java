package com.fenlerel.libfilemng;

import app.backup.ThemeHelper;

/**
 * Another name of app.backup.ThemeHelper (applyTheme, reapplyTheme, resolveThemeAttribute).
 */
public final class FileBrowserTheme extends ThemeHelper {
    private FileBrowserTheme() {
    }
}
