/*
 * Same screen as OurAppsActivity; OurAppsFragment checks for this type to show a close icon.
 */
package com.fenlerel.monetization;

public class OurAppsExitActivity extends OurAppsActivity {
}
