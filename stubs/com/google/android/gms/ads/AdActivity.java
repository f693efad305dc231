/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, the pre-v20 API),
 * which no registry here serves. It loads no ad: every load reports ERROR_CODE_NO_FILL to its
 * listener on the main thread, so the app's no-ad paths run.
 */
package com.google.android.gms.ads;

import android.app.Activity;

/** The SDK's full-screen ad activity; the app only tests for it. */
public class AdActivity extends Activity {
}
