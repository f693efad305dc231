/*
 * Declares nothing: all notification handling is inherited unchanged from FBNotificationActivity.
 */
package com.fenlerel.android.ui.modaltaskservice;

public class FBNotificationActivityInRecent extends FBNotificationActivity
{
}
