/*
 * Chosen by getInstance at API 24; adds nothing to VersionCompatibilityUtils23.
 */
package com.fenlerel.android.ui;

import android.annotation.TargetApi;

@TargetApi(24)
public class VersionCompatibilityUtils24 extends VersionCompatibilityUtils23
{

}
