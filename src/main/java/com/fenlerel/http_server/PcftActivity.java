/*
 * Activity hosting the PC file transfer server screen. On a fresh start it shows a welcome
 * fragment until the "http_server_welcome_shown" preference is true, and the server fragment after
 * that. A "com.fenlerel.server.stop" intent stops PcftService and sets stopRequested. The next
 * back press or toolbar home press then clears the flag and shows the interstitial ad that
 * onResume prepares.
 */
package com.fenlerel.http_server;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.fenlerel.android.ads.AdLogic;
import com.fenlerel.android.ads.AdvertisingApi;
import com.fenlerel.filemano.R;

import app.ads.AdEventListener;
import app.ads.AdUtils;
import app.backup.ThemeHelper;
import app.core.PermissionRequestActivity;
import app.core2.BaseApplication;
import e.k.pcftui.ServerController;
import e.k.pcftui.ServerHost;
import app.about.utils.ActivityUtils;

public class PcftActivity extends PermissionRequestActivity implements ServerHost
{
    public static SharedPreferences getSharedPrefs()
    {
        // Created lazily and kept in a static field: the preferences are loaded through the
        // application on first use and reused afterwards.
        if (sharedPrefs == null)
            sharedPrefs = BaseApplication.get().getSharedPreferences("com.fenlerel.server.shared_prefs", Context.MODE_PRIVATE);
        return sharedPrefs;
    }

    public static SharedPreferences sharedPrefs;
    /**
     * Set only by a stop intent and reset when it is consumed, so one stop shows the ad at most
     * once.
     */
    public boolean stopRequested = false;
    public AdLogic interstitialAd = AdUtils.createAdLogic(AdvertisingApi.AdType.INTERSTITIAL);
    
    public Toolbar toolbar;
    public ServerController welcomeHelper;

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    public final void handleIntent(Intent intent)
    {
        String action = intent.getAction();

        if ("com.fenlerel.server.stop".equals(action))
        {
            stopService(new Intent(BaseApplication.get(), PcftService.class));
            stopRequested = true;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The interstitial is created again on each resume, with a listener that ignores every ad
        // event; it is shown only after a stop request.
        AdLogic.AdSpec interstitialSpec = AdUtils.getInterstitialResult();
        if (interstitialAd != null)
        {
            interstitialAd.createInterstitialAd(this, interstitialSpec, new AdEventListener()
            {
                @Override
                public void onAdClosed() {}

                @Override
                public void onAdFailedToLoad(int errorCode) {}

                @Override
                public void onAdLeftApplication() {}

                @Override
                public void onAdLoaded() {}

                @Override
                public void onAdOpened() {}
            });
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }

    public void showServerFragment()
    {
        //update toolbar
        toolbar.setVisibility(View.VISIBLE);
        // The toolbar fades in over 600 ms while the fragment scales in.
        toolbar.setAlpha(0);
        toolbar.animate().alpha(1).setDuration(600);
        //show fragment
        PcftFragment fragment = new PcftFragment();
        // replace, not add, so a welcome fragment that is currently showing in the container is
        // swapped out.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.scale_fade_in, R.anim.scale_fade_out).replace(R.id.http_server_activity_layout, fragment, "server_fragment_tag").commit();
    }

    @Override
    public void onBackPressed()
    {
        // ActivityUtils handles the back press first, and any due ad is shown before the default
        // back handling runs.
        ActivityUtils.handleBackPressed(this);

        if (stopRequested)
        {
            stopRequested = false;
            if (interstitialAd != null)
                interstitialAd.showInterstitialAd();
        }

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            if (stopRequested)
            {
                stopRequested = false;
                if (interstitialAd != null)
                    interstitialAd.showInterstitialAd();

            }
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme and its patches are applied before super.onCreate, so the views and fragments
        // built afterwards use them.
        setTheme(R.style.Theme_FileBrowser);
        ThemeHelper.applyThemePatches(this);
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.http_activity_rotation_locked))
        {
            try
            {
                // Portrait is requested only when the resource flag asks for it. Any Throwable
                // this raises is ignored and the activity keeps its default orientation.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            catch (Throwable ignored)
            {
                // failures to lock the orientation are ignored
            }
        }
        setContentView(R.layout.http_server_activity);

        toolbar = findViewById(R.id.inner_action_bar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        }

        // ServerController keeps this activity as its host, and the code below reads it back.
        if (welcomeHelper == null)
            welcomeHelper = new ServerController(this);

        // This runs only on first creation, because after recreation the FragmentManager restores
        // whichever fragment was showing and adding another would stack a duplicate.
        if (savedInstanceState == null)
        {
            //check if we need to show welcome fragment
            PcftActivity host = (PcftActivity) welcomeHelper.host;
            if (!getSharedPrefs().getBoolean("http_server_welcome_shown", false))
            {
                TypedValue value = new TypedValue();
                // The welcome image is the resource id that the theme attribute
                // welcome_fragment_drawable resolves to.
                host.getTheme().resolveAttribute(R.attr.welcome_fragment_drawable, value, true);
                Fragment fragment = new PcftWelcomeFragment();
                Bundle args = new Bundle();
                args.putString("title_string", host.getString(R.string.http_server_welcome_fragment_title));
                args.putString("desc_string", host.getString(R.string.http_server_welcome_fragment_desc));
                args.putString("pos_btn_string", host.getString(R.string.http_server_welcome_fragment_ok_lowercase));
                args.putString("neg_btn_string", host.getString(android.R.string.cancel));
                args.putInt("image_id", value.resourceId);
                fragment.setArguments(args);
                host.getSupportFragmentManager().beginTransaction()
                        .add(R.id.http_server_activity_layout, fragment, "welcome").commit();
            }
            else
            {
                host.showServerFragment();
            }
        }

        // The launching intent is handled only once, so recreating the activity, for example on
        // rotation, does not stop the server again; later intents arrive through onNewIntent.
        if (savedInstanceState == null)
        {
            handleIntent(getIntent());
        }
    }

}
