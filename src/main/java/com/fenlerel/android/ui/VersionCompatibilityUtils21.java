/*
 * Chosen by getInstance at API 21; adds nothing to VersionCompatibilityUtils19.
 */
package com.fenlerel.android.ui;

import android.annotation.TargetApi;

@TargetApi(21)
public class VersionCompatibilityUtils21 extends VersionCompatibilityUtils19
{
}
