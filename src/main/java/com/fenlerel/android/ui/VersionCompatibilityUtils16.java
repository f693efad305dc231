/*
 * Chosen by getInstance at API 16; inherits everything from VersionCompatibilityUtils14.
 */
package com.fenlerel.android.ui;

public class VersionCompatibilityUtils16 extends VersionCompatibilityUtils14
{
}
