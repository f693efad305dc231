/*
 * Reports activation when the app-private file ".activated" can be opened. A missing file gives
 * false, while an IOException from close still counts as activated.
 */
package com.fenlerel.registration;

import app.core2.BaseApplication;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Checks whether the activation marker file exists.
 */
public final class ActivationChecker
{
	public static boolean isActivated()
	{
		boolean isActivated = false;
		
		try {
			FileInputStream in = BaseApplication.get().openFileInput(".activated");
			in.close();
			
			isActivated = true;
		}
		catch (FileNotFoundException e) { } 
		catch (IOException e) 
		{
			isActivated = true;
		}
		
		return isActivated;
	}
}
