/*
 * Copies one channel's enable flag, read through TagManager, into the "enable_channel_preference"
 * store each time it is run.
 */
package app.tags;

import com.fenlerel.android.ui.Debug;

import prefs.sync.PrefsUtil;

public final class ChannelEnabler implements Runnable {
    public final String channel;

    public ChannelEnabler(final String channel) {
        this.channel = channel;
    }

    @Override
    public void run() {
        try {
            // A missing or unparsable value counts as enabled because the default passed is true.
            boolean enabled = TagManager.getBooleanOrDefault("enable_channel_"+channel, true);
            PrefsUtil.putBoolean2("enable_channel_preference","enable_channel_"+channel, enabled);
        } catch (Throwable t) {
            Debug.logException(t);
        }
    }
}
