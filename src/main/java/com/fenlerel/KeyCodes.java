/*
 * Holds process-wide key codes that stay -1 until initKeyCodes fills them from KeyEvent constants.
 * Also tests whether a key press matches a given code while the multi-select modifier is held on a
 * device with hardware keys.
 */
package com.fenlerel;

import android.view.KeyEvent;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.office.util.DialogUtils;

public final class KeyCodes
{
	public static int pageDownKey = -1;
	public static int pageUpKey = -1;
	public static int reservedKey = -1;
	public static int menuKey = -1;

	public static void initKeyCodes()
	{
		try
		{
			pageDownKey = KeyEvent.KEYCODE_PAGE_DOWN;
		}
		catch (Exception ex)
		{
			pageDownKey = -1;
		}


		try
		{
			pageUpKey = KeyEvent.KEYCODE_PAGE_UP;
		}
		catch (Exception ex)
		{
			pageUpKey = -1;
		}

		try
		{
			menuKey = KeyEvent.KEYCODE_MENU;
		}
		catch (Exception ex)
		{
			menuKey = -1;
		}

	}

	public static boolean isMatchingKey(KeyEvent event, int keyCode, int matchingKey)
	{
		boolean multiSelectOk = DialogUtils.isMultiSelectModifier(event);
		// True only when all three hold: hardware keys are supported, DialogUtils sees the
		// multi-select modifier on the event, and keyCode equals matchingKey.
		return (VersionCompatibilityUtils.supportsHardwareKeys() && multiSelectOk && keyCode == matchingKey);
	}
}
