/*
 * Declares nothing of its own, so all behaviour comes from VersionCompatibilityUtils5.
 */
package com.fenlerel.android.ui;

public class VersionCompatibilityUtils7 extends VersionCompatibilityUtils5 {

}
