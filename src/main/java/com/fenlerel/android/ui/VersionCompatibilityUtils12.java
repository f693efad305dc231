/*
 * Chosen by getInstance at API 12; inherits everything from VersionCompatibilityUtils11.
 */
package com.fenlerel.android.ui;

public class VersionCompatibilityUtils12 extends VersionCompatibilityUtils11
{

}
