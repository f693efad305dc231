/*
 * Declares nothing: all behaviour is inherited from FBNotificationActivityInRecent, and through it
 * from FBNotificationActivity.
 */
package com.fenlerel.android.ui.modaltaskservice;

public class FBNotificationActivityInRecentWithSplash extends FBNotificationActivityInRecent
{
}
