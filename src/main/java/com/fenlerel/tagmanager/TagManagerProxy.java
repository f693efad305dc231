/*
 * Static front for a single TagManagerService that is created on demand when a feature flag allows
 * it. The non-blocking getters return defaults until the service exists, while getInt, getBoolean
 * and waitForTagManager block until it is created and initialized. Background work runs on one
 * single-thread executor, so refreshes and init waits run one at a time. Their follow-up callbacks
 * run while holding syncLock. The class monitor guards creation and waiting, and
 * createTagManager's notifyAll wakes any waiting threads.
 */
package com.fenlerel.tagmanager;

import android.util.Log;

import connect.login.ConnectConfig;
import com.fenlerel.office.logging.DebugLog;
import com.fenlerel.office.tagmanager.MSTagManager;
import com.fenlerel.settings.flags.FeatureFlags;
import com.fenlerel.worker.SimpleTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TagManagerProxy
{
	/**
	 * volatile so that the unsynchronized null checks see an instance that was published inside
	 * the class lock.
	 */
	private static volatile TagManagerService tagManager;

	private static boolean logErrors = false;

	/**
	 * Held during refreshes and during the callbacks run after refresh or init, so a callback
	 * never overlaps a refresh in progress.
	 */
	static Object syncLock = new Object ();

	public static final Executor executor = Executors.newSingleThreadExecutor ();

	public static float getFloatOrDefault (String key, float defaultValue)
	{
		float value = defaultValue;

		// Before the service exists, the default is returned without a lookup. Afterwards, "1.5"
		// gives 1.5, while "abc" or a missing key gives the default.
		if (tagManager != null)
		{
			value = parseFloat (getStringOrDefault (key, ""), defaultValue);
		}

		return value;
	}

	public static int getIntOrDefault (String key, int defaultValue)
	{
		int value = defaultValue;

		if (tagManager != null)
		{
			value = parseInt (getStringOrDefault (key, ""), defaultValue);
		}

		return value;
	}

	public static String getString (String key)
	{
		return TagManagerProxy.getStringOrDefault (key, "");
	}

	/**
	 * The literal text "null" maps to a Java null. A null or empty value keeps the default, and
	 * any other text is returned as it is. For example, "" with default "x" gives "x".
	 */
	public static String getStringOrDefault (String key, String defaultValue)
	{
		String value = defaultValue;

		if (tagManager != null)
		{
			String gtmVal = tagManager.getString (key);
			if ("null".equals (gtmVal))
				value = null;
			else if (gtmVal != null && (!gtmVal.isEmpty ()))
				value = gtmVal;
		}

		return value;
	}

	public static void createTagManager ()
	{
		// Double-checked creation: both the null test and the flag are checked again inside the
		// lock, so at most one instance is ever assigned.
		if (tagManager == null && FeatureFlags.applyFlag (false))
		{
			synchronized (TagManagerProxy.class)
			{
				if (tagManager == null && FeatureFlags.applyFlag (false))
				{
					tagManager = new MSTagManager ();
					// Wakes the threads blocked in waitForTagManager.
					TagManagerProxy.class.notifyAll ();
				}
			}
		}
	}

	public static void refreshAndRun (final Runnable afterRefresh)
	{
		new SimpleTask ()
		{

			@Override
			public void runInBackground ()
			{
				// Records how long this task waited to get syncLock, for the debug log.
				long t = System.currentTimeMillis ();
				synchronized (syncLock)
				{
					DebugLog.log (Log.DEBUG, "TagManagerProxy", "sync wait: " + (System.currentTimeMillis () - t));

					// Blocks the executor's only thread until the service exists and has finished
					// initializing, so queued tasks wait behind this one.
					TagManagerService tm = waitForTagManager ();
					tm.refreshTagContainer (false);
				}
			}

			@Override
			public void onFinished ()
			{
				// A null callback is skipped; otherwise it runs under syncLock after the refresh
				// has completed.
				if (afterRefresh != null)
				{
					long t = System.currentTimeMillis ();
					synchronized (syncLock)
					{
						DebugLog.log (Log.DEBUG, "TagManagerProxy", "sync wait: " + (System.currentTimeMillis () - t));
						afterRefresh.run ();
					}
				}
			}
		}.executeOnExecutor (executor);
	}

	public static void setDataLayerVariable (String name, Object value)
	{
		if (tagManager != null)
			tagManager.updateDataLayerVariable (name, value);
	}

	public static void refreshContainer (final boolean force)
	{
		new SimpleTask ()
		{
			@Override
			public void runInBackground ()
			{
				long t = System.currentTimeMillis ();
				synchronized (syncLock)
				{
					DebugLog.log (Log.DEBUG, "TagManagerProxy", "sync wait: " + (System.currentTimeMillis () - t));

					TagManagerService tm = waitForTagManager ();
					tm.refreshTagContainer (force);
				}
			}
		}.executeOnExecutor (executor);
	}

	public static boolean getBooleanOrDefault (String key, boolean defaultValue)
	{
		boolean value = defaultValue;

		if (tagManager != null)
		{
			value = parseBoolean (getStringOrDefault (key, ""), defaultValue);
		}

		return value;
	}

	/**
	 * Any parse failure returns the default. A NumberFormatException is printed only when
	 * logErrors is set, and other exceptions, such as one from a null string, are ignored
	 * silently.
	 */
	static float parseFloat (String s, float defaultValue)
	{
		float ret = defaultValue;
		try
		{
			ret = Float.valueOf (s);
		}
		catch (NumberFormatException e)
		{
			if (logErrors)
				e.printStackTrace ();
		}
		catch (Exception e)
		{
		}
		return ret;
	}

	/**
	 * Blocks until the service is ready. A missing or non-numeric value gives 0.
	 */
	public static int getInt (String key)
	{
		String ext = waitForTagManager ().getString (key);
		int hw = parseInt (ext, 0);
		return hw;
	}

	private static int parseInt (String s, int defaultValue)
	{
		int ret = defaultValue;
		try
		{
			ret = Integer.valueOf (s);
		}
		catch (NumberFormatException e)
		{
			if (logErrors)
				e.printStackTrace ();
		}
		catch (Exception e)
		{
		}
		return ret;
	}

	public static void notifyLicenseChanged ()
	{
		if (tagManager != null)
			tagManager.licenseChanged ();
	}

	public static void runAfterInit (final Runnable afterInitTask)
	{
		new SimpleTask ()
		{
			@Override
			public void runInBackground ()
			{
				TagManagerService tm = waitForTagManager ();
				tm.awaitInit ();
			}

			@Override
			public void onFinished ()
			{
				long t = System.currentTimeMillis ();
				synchronized (syncLock)
				{
					DebugLog.log (Log.DEBUG, "TagManagerProxy", "sync wait: " + (System.currentTimeMillis () - t));
					afterInitTask.run ();
				}
			}
		}.executeOnExecutor (executor);
	}

	static boolean parseBoolean (String s, boolean defaultValue)
	{
		boolean ret = defaultValue;
		// Matching ignores case, so "TRUE" gives true. Any other text, such as "yes" or null,
		// keeps the default.
		if ("true".equalsIgnoreCase (s))
			ret = true;
		else if ("false".equalsIgnoreCase (s))
			ret = false;
		return ret;
	}

	public static int getContainerVersion ()
	{
		int result = -1;
		try
		{
			// If no service exists yet, the resulting exception is caught and -1 is returned.
			result = tagManager.getContainerVersion ();
		}
		catch (Throwable t)
		{
			t.printStackTrace ();
		}

		return result;
	}

	public static boolean getBoolean (String key)
	{
		String s = waitForTagManager ().getString (key);
		boolean ret = parseBoolean (s, false);
		return ret;
	}

	public static String getContainerId ()
	{
		String containerId;
		// Before the service exists, the ID comes from ConnectConfig.
		if (tagManager != null)
			containerId = tagManager.tagManagerContainerId ();
		else
			containerId = ConnectConfig.getGtmId ();

		return containerId;
	}

	/**
	 * Waits on the class monitor until createTagManager assigns the service. An interrupt is
	 * swallowed and the wait resumes, so this returns only once a service exists. awaitInit is
	 * called after the lock is released, so waiting for init does not block creation or other
	 * waiters.
	 */
	static TagManagerService waitForTagManager ()
	{
		TagManagerService result = null;

		synchronized (TagManagerProxy.class)
		{
			while (tagManager == null)
			{
				try
				{
					TagManagerProxy.class.wait ();
				}
				catch (IllegalMonitorStateException t)
				{
					throw t;
				}
				catch (InterruptedException e)
				{
					//noinspection UnnecessaryContinue
					continue;
				}
			}

			result = tagManager;
		}

		result.awaitInit ();

		return result;
	}
}
