package com.fenlerel.office.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.share.Refreshable;

/**
 * Root layout of dialogs that re-lay themselves out when the configuration changes: the listener
 * set with setOnConfigurationChangedListener is refreshed from onConfigurationChanged.
 */
public class ConfigurationHandlingLinearLayout extends LinearLayout {

    @Nullable
    private Refreshable onConfigurationChangedListener;

    public ConfigurationHandlingLinearLayout(Context context) {
        super(context);
    }

    public ConfigurationHandlingLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfigurationHandlingLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnConfigurationChangedListener(@Nullable Refreshable listener) {
        this.onConfigurationChangedListener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Refreshable listener = this.onConfigurationChangedListener;
        if (listener != null) {
            listener.refresh();
        }
    }

    /**
     * Runs its task when the orientation or the screen size of the context's configuration differs
     * from the one last seen (the one at construction first). Other changes (locale, night mode,
     * ...) do not re-lay the dialog out.
     */
    public static class ConfigurationChangeHandler implements Refreshable {
        public final Context context;
        public final Runnable task;
        private int orientation;
        private int screenWidthDp;
        private int screenHeightDp;

        public ConfigurationChangeHandler(Context context, Runnable task) {
            this.context = context;
            this.task = task;
            remember(context.getResources().getConfiguration());
        }

        private void remember(Configuration config) {
            orientation = config.orientation;
            screenWidthDp = config.screenWidthDp;
            screenHeightDp = config.screenHeightDp;
        }

        @Override
        public void refresh() {
            Configuration config = context.getResources().getConfiguration();
            if (config.orientation == orientation && config.screenWidthDp == screenWidthDp
                    && config.screenHeightDp == screenHeightDp) {
                return;
            }
            remember(config);
            task.run();
        }
    }

    /** The handler under the name VaultOnboardingDialog uses. */
    public static class RunnableListener extends ConfigurationChangeHandler {
        public RunnableListener(Context context, Runnable task) {
            super(context, task);
        }
    }

    /** The handler under the name ConnectDialog uses. */
    public static class ConfigurationChangeListener extends ConfigurationChangeHandler {
        public ConfigurationChangeListener(Context context, Runnable task) {
            super(context, task);
        }
    }

    /** The handler under the name PremiumDialog uses. */
    public static class ConfigurationListener extends ConfigurationChangeHandler {
        public ConfigurationListener(Context context, Runnable task) {
            super(context, task);
        }
    }

    /** The handler for a layout shown by an activity (FileOpener): reads the activity's configuration. */
    public static class ActivityConfigurationListener extends ConfigurationChangeHandler {
        public ActivityConfigurationListener(Activity activity, Runnable task) {
            super(activity, task);
        }
    }
}
