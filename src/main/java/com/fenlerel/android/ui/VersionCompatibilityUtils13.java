package com.fenlerel.android.ui;

/**
 * Adds nothing; gives getInstance a class for API 13, inheriting API 12, so the chain up to
 * VersionCompatibilityUtils14 is complete.
 */
public class VersionCompatibilityUtils13 extends VersionCompatibilityUtils12
{
}
