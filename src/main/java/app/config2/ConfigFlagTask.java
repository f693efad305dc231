/*
 * Runs one config download while holding ConfigManager.lock, and always clears
 * ConfigManager.downloading afterwards, even when the download throws.
 */
package app.config2;

public final class ConfigFlagTask implements Runnable {
    public final boolean flag;

    @Override
    public final void run() {
        boolean value = this.flag;

        try {
            synchronized (ConfigManager.lock) {
                ConfigManager.downloadConfig(value);
            }
        } finally {
            ConfigManager.downloading = false;
        }

    }

    public ConfigFlagTask(boolean flag) {
        this.flag = flag;
    }
}
