/*
 * Lists the outcomes that SafUtils status checks return for a uri.
 */
package com.fenlerel.libfilemng.safpermrequest;

public enum SafStatus
{
    /**
     * Returned only below Lollipop, where it also triggers the read-only dialog.
     */
    READ_ONLY,
    REQUEST_NEEDED,
    CONVERSION_NEEDED,
    NOT_PROTECTED,
    REQUEST_STORAGE_PERMISSION
}
