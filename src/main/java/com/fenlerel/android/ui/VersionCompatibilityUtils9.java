package com.fenlerel.android.ui;

/**
 * Adds nothing; gives getInstance a class for API 9, inheriting API 7, so the chain up to
 * VersionCompatibilityUtils11 is complete.
 */
public class VersionCompatibilityUtils9 extends VersionCompatibilityUtils7
{
}
