/*
 * Chosen by getInstance at API 23; adds nothing to VersionCompatibilityUtils21.
 */
package com.fenlerel.android.ui;

import android.annotation.TargetApi;

@TargetApi(23)
public class VersionCompatibilityUtils23 extends VersionCompatibilityUtils21
{

}
