/*
 * Chosen by getInstance at API 14; inherits everything from VersionCompatibilityUtils13.
 */
package com.fenlerel.android.ui;

public class VersionCompatibilityUtils14 extends VersionCompatibilityUtils13
{
}
