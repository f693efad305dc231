package app.backup.common;

import app.helpers.AppHelpers;

/**
 * Another name of the app's shared helpers, app.helpers.AppHelpers (string building and the like).
 */
public class CommonHelpers extends AppHelpers {
    protected CommonHelpers() {
    }
}
