/*
 * Chooses the app store for links to this app's listing and builds the intents that open it. Each
 * nested Market holds its store's package names and a market name constant, and its constructor
 * sets an installed flag with DialogUtils.findInstalledPackage. createIntent returns an
 * ACTION_VIEW intent whose Uri carries this app's package name. getMarket creates the market once,
 * always as GoogleMarket, and caches it. getMarketIntent returns a launch intent for an installed
 * package of the cached market, or a blank Intent, and several createIntent versions start from
 * it.
 */
package com.fenlerel.office;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import app.core2.BaseApplication;
import com.fenlerel.connect.client.connect.ConnectConfig;
import com.fenlerel.office.util.DialogUtils;
import com.fenlerel.settings.flags.FeatureFlags;

public final class MarketHelper 
{
	public static final class AmazonMarket implements Market
	{
		private final static String[] packageNames = {  "com.amazon.venezia", "uk.amazon.mShop.android" };
		private final String marketName = "MARKET_AMAZON";
		/**
		 * Static, so all instances share it and each constructor call overwrites it; it stays
		 * false until one is constructed.
		 */
		private static boolean installed;
		
		private AmazonMarket()
		{
			// True when findInstalledPackage returns non-null, meaning at least one listed package
			// was found.
			installed = DialogUtils.findInstalledPackage(packageNames) != null;
		}

		@Override
		public boolean isInstalled() 
		{
			return installed;
		}
		@Override
		public String[] getPackageNames()
		{
			return packageNames;
		}
		@Override
		public boolean isAvailable() 
		{
			return installed;
		}
		@Override
		public Intent createIntent() 
		{
			final Intent marketIntent = new Intent();
			marketIntent.setAction(Intent.ACTION_VIEW);
			// %s becomes this app's package name, so the Uri points at this app's listing.
			marketIntent.setData( Uri.parse( String.format("amzn://apps/android?p=%s",BaseApplication.get().getPackageName())) );
			return marketIntent;	
		}
		@Override
		public String getMarketName() 
		{
			return marketName;
		}
	}
	/**
	 * Same structure as AmazonMarket, with its own package list and Uri scheme.
	 */
	public static final class SamsungMarket implements Market
	{
		private final static String[] packageNames = {  "com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.una2" };
		
		private final String marketName = "MARKET_SAMSUNG";
		private static boolean installed;
		
		private SamsungMarket()
		{
			installed = DialogUtils.findInstalledPackage(packageNames) != null;
		}

		@Override
		public boolean isInstalled() 
		{
			return installed;
		}
		@Override
		public String[] getPackageNames()
		{
			return packageNames;
		}
		@Override
		public boolean isAvailable() 
		{
			return installed;
		}
		@Override
		public Intent createIntent() 
		{
			final Intent marketIntent = new Intent();		
			marketIntent.setAction(Intent.ACTION_VIEW);
			marketIntent.setData( Uri.parse( String.format("samsungapps://ProductDetail/%s",BaseApplication.get().getPackageName())) );
			return marketIntent;	
		}
		@Override
		public String getMarketName() 
		{
			return marketName;
		}
	}
	public static final class GoogleMarket implements Market
	{
		private final static String[] packageNames = {  "com.android.vending", "com.google.market" }; 
		private final String marketName = "MARKET_GOOGLE";
		private static boolean installed;
		
		private GoogleMarket()
		{
			installed = DialogUtils.findInstalledPackage(packageNames) != null;
		}

		@Override
		public boolean isInstalled() 
		{
			return installed;
		}
		@Override
		public String[] getPackageNames()
		{
			return packageNames;
		}
		@Override
		public boolean isAvailable() 
		{
			return installed;
		}
		@Override
		public Intent createIntent() 
		{
			// Starts from getMarketIntent, which may already target an installed store's launcher;
			// setting the action and data then turns it into a view of this app's details page.
			Intent marketIntent = getMarketIntent();
			marketIntent.setAction(Intent.ACTION_VIEW);
			marketIntent.setData( Uri.parse( String.format("market://details?id=%s",BaseApplication.get().getPackageName())) );
			return marketIntent;
		}
		@Override
		public String getMarketName() 
		{
			return marketName;
		}
	}
	public static final class MobirooMarket implements Market
	{
		private final static String[] packageNames = { "com.mobiroo.xgen"};

		private final String marketName = "MARKET_MOBIROO";
		private static boolean installed;
		
		private MobirooMarket()
		{
			installed = DialogUtils.findInstalledPackage(packageNames) != null;
		}

		@Override
		public boolean isInstalled() 
		{
			return installed;
		}
		@Override
		public String[] getPackageNames()
		{
			return packageNames;
		}
		@Override
		public boolean isAvailable() 
		{
			return installed;
		}
		@Override
		public Intent createIntent() 
		{
			// Same pattern as GoogleMarket: a possibly pre-targeted intent from getMarketIntent
			// with this market's scheme set as data.
			Intent marketIntent = getMarketIntent();
			marketIntent.setAction(Intent.ACTION_VIEW);
			marketIntent.setData( Uri.parse( String.format("mma://app?id=%s",BaseApplication.get().getPackageName())) );
			return marketIntent;	
		}
		@Override
		public String getMarketName() 
		{
			return marketName;
		}
	}

	public static final class MobimarketMarket implements Market
	{
		private final static String[] packageNames = {  };

		private final String marketName = "MARKET_MOBIMARKET";
		private static boolean installed;
		
		private final static String connectId = ConnectConfig.getWebServerUrl();
		private MobimarketMarket()
		{
			// installed is set without checking any package, while isAvailable returns false, so
			// for this market the two answers differ. Its empty package list makes getMarketIntent
			// return a blank Intent.
			installed = true;
		}

		@Override
		public boolean isInstalled() 
		{
			return installed;
		}
		@Override
		public String[] getPackageNames()
		{
			return packageNames;
		}
		@Override
		public boolean isAvailable() 
		{
			return false;
		}
		@Override
		public Intent createIntent() 
		{
			Intent marketIntent = getMarketIntent();
			marketIntent.setAction(Intent.ACTION_VIEW);
			BaseApplication.get().getPackageName();
			marketIntent.setData(Uri.parse(""));
			return marketIntent;
		}
		@Override
		public String getMarketName() 
		{
			return marketName;
		}
	}

	public static final class BazaarMarket implements Market
	{
		private final static String[] packageNames = { "com.farsitel.bazaar" };
		private final String marketName ="MARKET_CAFEBAZAAR";
		private static boolean installed;

		private BazaarMarket()
		{
			installed = DialogUtils.findInstalledPackage(packageNames) != null;
		}

		@Override
		public boolean isInstalled() 
		{
			return installed;
		}
		@Override
		public String[] getPackageNames()
		{
			return packageNames;
		}
		@Override
		public boolean isAvailable() 
		{
			return installed;
		}
		@Override
		public Intent createIntent() 
		{
			// The unformatted template only builds the base intent; the data is then replaced with
			// the template formatted with the package name.
			String urlString = "bazaar://details?id=%s";			
			Intent marketIntent = DialogUtils.createIntent(Uri.parse(urlString));
			marketIntent.setAction(Intent.ACTION_VIEW);
			// FLAG_ACTIVITY_NEW_TASK allows the intent to be started from a non-activity context.
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            marketIntent.setData( Uri.parse( String.format(urlString,BaseApplication.get().getPackageName())) );
			return marketIntent;
		}
		@Override
		public String getMarketName() 
		{
			return marketName;
		}
	}
	
	/**
	 * isInstalled reports the package check done in the constructor, and isAvailable decides
	 * whether the market is offered; most implementations return the same value for both.
	 */
	public static interface Market
	{
		boolean isInstalled();
		String[] getPackageNames();	
		boolean isAvailable();
		Intent createIntent();
		String getMarketName();
	}
	/**
	 * Filled on the first getMarket call and returned on every later call.
	 */
	private static Market cachedMarket = null;
	static public Market getMarket()
	{
		if(cachedMarket != null)
			return cachedMarket;

        FeatureFlags.getMarketType();
        cachedMarket = new GoogleMarket();

		return cachedMarket;
	}
	static public Intent getMarketIntent()
	{
		Intent hiddenIntent = null;
		Market market = getMarket();
		String[] marketPackages = market.getPackageNames();
		if (marketPackages != null && marketPackages.length > 0)
		{
			// On SDK 21 and later, each installed package reassigns the intent, so the last
			// installed package in the list decides. Below 21, the first package that yields a
			// launch intent is kept.
			for (String marketPackage : marketPackages)
			{
		        if (!TextUtils.isEmpty(marketPackage) && DialogUtils.isPackageInstalled(marketPackage))
		        {
		        	// The leanback (TV) launch intent is tried first on SDK 21+, and the normal
		        	// launcher intent is used when the package has no TV entry.
		        	if (Build.VERSION.SDK_INT >= 21)
		        	{
		        		hiddenIntent = BaseApplication.get().getPackageManager().getLeanbackLaunchIntentForPackage(marketPackage);
		        	}
		        	if (hiddenIntent == null)
		        	{
		        		hiddenIntent = BaseApplication.get().getPackageManager().getLaunchIntentForPackage(marketPackage);	        		
		        	}
		        }
			}
		}
		// Never returns null, because createIntent callers call setAction on the result directly.
		if (hiddenIntent == null)
			hiddenIntent = new Intent();
		
        return hiddenIntent;
	}

}
