package com.fenlerel.android.ui;

/**
 * Adds nothing; gives getInstance a class for API 5, inheriting API 4, so the chain up to
 * VersionCompatibilityUtils7 is complete.
 */
public class VersionCompatibilityUtils5 extends VersionCompatibilityUtils4
{
}
