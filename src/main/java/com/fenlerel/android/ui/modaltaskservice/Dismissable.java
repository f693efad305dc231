/*
 * Callback for closing something; the task service calls it before handing out an activity.
 */
package com.fenlerel.android.ui.modaltaskservice;

public interface Dismissable
{
	void dismiss();
}
