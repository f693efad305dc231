/*
 * Finishes an activity and removes its task, using the platform call from Lollipop on and a
 * relaunch workaround below it. On older versions finishAndRemoveTask starts this class again with
 * the finish action and new-task plus clear-task flags, which clears the existing task. Subclasses
 * must call kitKatTaskHackOnCreate and kitKatTaskHackOnDestroy from their onCreate and onDestroy,
 * and skip their usual work when those return true.
 */
package com.fenlerel.android;

import android.app.Activity;

import app.core2.BaseApplication;
import android.content.Intent;
import android.os.Build;

public class KitkatTaskRemovalActivity extends IntentForwardActivity
{
	private static String FINISH_ACTION = "finish";

	/**
	 * Returns false without finishing when the version is below Lollipop and the activity is not
	 * this type.
	 */
	public static boolean finishActivityAndRemoveTask(Activity activity)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			if (!(activity instanceof KitkatTaskRemovalActivity))
				return false;
			((KitkatTaskRemovalActivity)activity).finishAndRemoveTask();
		}
		else
		{
			activity.finishAndRemoveTask();
		}
		return true;
	}

	private boolean isFinishAndRemoveTaskKitKatHackRunning()
	{
		return FINISH_ACTION.equals(getIntent().getAction());
	}

	@Override
	public void finishAndRemoveTask()
	{
		// After setRemoveTaskOnFinish(false), this is a plain finish.
		if (_removeTaskOnFinish)
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			{
				Intent finishHackIntent = new Intent(BaseApplication.get(), getClassForFinishAndRemoveTask());
				finishHackIntent.setAction(FINISH_ACTION);
				finishHackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
										  Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
										  Intent.FLAG_ACTIVITY_NO_ANIMATION |
										  Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(finishHackIntent);
			}
			else
			{
				super.finishAndRemoveTask();
				return;
			}
		}
		super.finish();
	}

	protected Class getClassForFinishAndRemoveTask()
	{
		return this.getClass();
	}

	/**
	 * When the intent carries the finish action, runs the base onCreate with no saved state,
	 * finishes at once and returns true.
	 */
	protected boolean kitKatTaskHackOnCreate()
	{
		if (isFinishAndRemoveTaskKitKatHackRunning())
		{
			super.onCreate(null);
			super.finish();
			return true;
		}

		return false;
	}

	protected boolean kitKatTaskHackOnDestroy()
	{
		if (isFinishAndRemoveTaskKitKatHackRunning())
		{
			super.onDestroy();
			return true;
		}

		return false;
	}

	public void setRemoveTaskOnFinish(boolean removeTaskOnFinish)
	{
		_removeTaskOnFinish = removeTaskOnFinish;
	}

	private boolean _removeTaskOnFinish = true;
}
