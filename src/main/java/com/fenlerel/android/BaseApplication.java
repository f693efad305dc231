/*
 * Keeps one process-wide application object that static helpers reach through get(). The
 * constructor records the instance and refuses a second one, and init creates it from a context
 * when none exists yet. After onCreate registers it for lifecycle callbacks, it tracks the most
 * recently resumed activity until that activity stops. It also builds a single login object lazily
 * under two locks. Static helpers check permissions, report the installer, and register or
 * unregister receivers while swallowing failures.
 */
package com.fenlerel.android;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;

import com.fenlerel.android.ui.Assertions;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.login.ConfigProvider;
import com.fenlerel.login.ILogin;
import com.fenlerel.login.LoginManager2;
import com.fenlerel.login.LoginProvider;
import com.fenlerel.login.StubLogin;
import com.fenlerel.office.logging.DebugLog;
import com.fenlerel.settings.flags.FeatureFlags;

public class BaseApplication extends android.support.d.b implements Application.ActivityLifecycleCallbacks, LoginProvider
{
    /**
     * The no-argument Handler constructor binds it to the Looper of whichever thread first loads
     * this class, and that thread must have one.
     */
    public static final Handler mainHandler;
    /**
     * Read once from debug flags at class load; when set, the receiver helpers print a stack trace
     * and log each call.
     */
    public static boolean logReceivers;
    /**
     * When set, the lifecycle callbacks pass each event to logActivityEvent.
     */
    public static boolean logActivities;

    private static BaseApplication instance;

	private ILogin login;
	/**
	 * Guards the lazy creation of login; getLogin shows the lock order.
	 */
	private Object loginLock = new Object();

	static
	{
		TimingUtils.resetTimestamps();
		logReceivers = DebugFlags.BROADCAST_RECEIVER_ERRORS.initUserFlags();
		logActivities = DebugFlags.ACTIVITY_LIFECYCLE_LOGS.initUserFlags();
        mainHandler = new Handler();
	}

    /**
	 * Use init() method to init the instance.
	 */
	protected BaseApplication()
    {
		// Only one instance may ever be constructed; a second construction throws
		// IllegalStateException.
		if (instance != null)
			throw new IllegalStateException();
		instance = this;
	}

	/**
	 * Does nothing when an instance already exists. Otherwise it creates one and attaches the
	 * application context of the given context as its base. A null context or a null application
	 * context throws NullPointerException.
	 */
	public static void init(Context context)
    {
		if (context instanceof ContextWrapper)
			Assertions.check(((ContextWrapper)context).getBaseContext() != null);
		if (instance != null)
			return;
		
		Assertions.check(false);
		
		if (context == null)
			throw new NullPointerException("c==null");
		Context appCtx = context.getApplicationContext();
		if (appCtx == null)
			throw new NullPointerException("appCtx==null");
		new BaseApplication().attachBaseContext(appCtx);
	}

    private static void logActivityEvent(String eventName, Activity activity, boolean useId)
    {
        // the message is built but not logged
        String msg;
        if (useId)
        {
            msg = eventName + " " + activity.getLocalClassName() + " task:" + activity.getTaskId() + " PID:" + Process.myPid();
        }
        else
        {
            msg = eventName + " " + activity.getLocalClassName();
        }
    }

	/**
	 * The media permission is checked once and the answer is kept for the life of the instance.
	 */
	private boolean mediaPermissionChecked;
	private boolean hasMediaPermission;

	public static boolean hasWriteMediaStoragePermission()
	{
		if (!get().mediaPermissionChecked)
		{
			int result = get().checkCallingOrSelfPermission("android.permission.WRITE_MEDIA_STORAGE");
			get().hasMediaPermission = result == PackageManager.PERMISSION_GRANTED;
			get().mediaPermissionChecked = true;
		}
		return get().hasMediaPermission;
	}

	/**
	 * Unlike the media check, the external storage checks query the platform on every call.
	 */
	public static boolean hasWriteExternalStoragePermission()
	{
		int result = get().checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
		return result == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean hasReadExternalStoragePermission()
	{
		int result = get().checkCallingOrSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
		return result == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Returns a fixed tag when the VersionCompatibilityUtils check is true, and otherwise the
	 * package manager's installer name for this package, which may be null. Any throwable also
	 * yields null.
	 */
	public static String getInstallerPackage ()
	{
		String installers = null;
		try
		{
            if (VersionCompatibilityUtils.isDigitalTurbine())
            {
                DebugLog.log(Log.DEBUG, "Installer", "getInstallerPackageName - is DigitalTurbine");
                installers = "ms_digitalturbine_free";
            }
            else
            {
                String getappsPackageName = BaseApplication.get().getPackageName();
                installers = get().getPackageManager().getInstallerPackageName(getappsPackageName);
                DebugLog.log(Log.DEBUG, "Installer", "getInstallerPackageName - " + installers);
            }
		}
		catch (Throwable ignored)
		{
			installers = null;
		}
		return installers;
	}

	/**
	 * Returns application's instance.
	 */
	public static BaseApplication get()
    {
		return instance;
	}

    /**
     * Every throwable is swallowed, so unregistering a receiver that was never registered is
     * silently ignored.
     */
    public static void unregisterReceiverSafely(BroadcastReceiver r)
    {
        try
        {
            if (logReceivers)
            {
                new Exception().printStackTrace();
                DebugLog.log(Log.DEBUG, "receivers", " r:" + r);
            }
            get().unregisterReceiver(r);
        }
        catch (Throwable ignored)
        {
        }
    }

    /**
     * A failed registration is swallowed, so the caller is not told that the receiver is not
     * registered.
     */
    public static void registerReceiverSafely(BroadcastReceiver r, IntentFilter f)
    {
        try
        {
            if (logReceivers)
            {
                new Exception().printStackTrace();
                DebugLog.log(Log.DEBUG, "receivers", " r:" + r + " f:" + f);
            }
            get().registerReceiver(r, f);
        }
        catch (Throwable ignored)
        {
        }
    }

    /**
     * Most recently resumed activity, or null; written and read only under this object's monitor.
     */
    private Activity currentActivity;

    @Deprecated
    public final synchronized Activity getCurrentActivity()
    {
        return this.currentActivity;
    }

    /**
     * Throws IllegalStateException when no activity is currently recorded.
     */
    @Deprecated
    public final synchronized Activity requireCurrentActivity()
    {
        if (this.currentActivity == null)
        {
            throw new IllegalStateException();
        }
        else
        {
            return this.currentActivity;
        }
    }

	/**
	 * Creates the login once while holding the extra-config monitor and then loginLock; other code
	 * that takes both should keep this order. onStart runs after the locks are released and only
	 * in the call that created the login.
	 */
	@Override
	public final ILogin getLogin()
	{
		boolean mustStartLogin = false;
		synchronized (FeatureFlags.getExtraConfig())
		{
			synchronized (loginLock)
			{
				if (login == null)
				{
					login = LoginManager2.createLogin(
							FeatureFlags.getWebhookUrlDefault(),
							this,
							new ConfigProvider()
							{
								@Override
								public final int getVersion()
								{
									return FeatureFlags.getLoginVersion();
								}
							}
					);

					if (login instanceof StubLogin)
						DebugLog.log(Log.DEBUG, "Login", "iLogin is EmptyLogin");
					mustStartLogin = true;
				}
			}
		}
		if (mustStartLogin)
			login.onStart();
		return login;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{
		if (logActivities)
			logActivityEvent("created", activity, true);
	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{
		if (logActivities)
			logActivityEvent("destroyed", activity, false);
	}

	@Override
	public void onActivityPaused(Activity activity)
	{
		if (logActivities)
			logActivityEvent("paused", activity, false);
	}

	/**
	 * Example: if A resumes and then B resumes, A's later stop leaves B recorded, because
	 * onActivityStopped clears only a matching activity.
	 */
	@Override
	public synchronized void onActivityResumed(Activity activity)
	{
		if (logActivities)
			logActivityEvent("resumed", activity, false);
		this.currentActivity = activity;
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{
	}

	@Override
	public void onActivityStarted(Activity activity)
	{
		if (logActivities)
			logActivityEvent("started", activity, false);
	}

	@Override
	public synchronized void onActivityStopped(Activity activity)
	{
		if (logActivities)
			logActivityEvent("stopped", activity, false);
		if (activity == this.currentActivity)
			this.currentActivity = null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Without this registration the lifecycle callbacks above never run and currentActivity
		// stays null.
		registerActivityLifecycleCallbacks(this);
	}


}
