package com.fenlerel.office.tagmanager;

import com.fenlerel.tagmanager.TagManagerService;

import app.config2.ConfigManager;
import app.tags.TagManager;
import connect.login.RemoteConfig;

/**
 * The tag manager behind the old TagManagerProxy: the remote config container of
 * app.config2.ConfigManager, read and written through app.tags.TagManager.
 */
public class MSTagManager implements TagManagerService {

    public MSTagManager() {
        TagManager.ensureLoaded(false);
    }

    /** The container's value for key; "" when it has none. */
    @Override
    public String getString(String key) {
        return TagManager.getString(key);
    }

    /** Downloads a newer container when the last check is old enough, or at once with force. */
    @Override
    public void refreshTagContainer(boolean force) {
        ConfigManager.scheduleRefresh(force);
    }

    @Override
    public void awaitInit() {
        TagManager.ensureLoaded(true);
    }

    /** The licence values the container's triggers read are pushed again. */
    @Override
    public void licenseChanged() {
        TagManager.pushAppInfo(ConfigManager.debugLogger);
    }

    @Override
    public void updateDataLayerVariable(String name, Object value) {
        ((ConfigManager.TagSink) ConfigManager.debugLogger).push(name, value);
    }

    /** The version of the active container; -1 when it carries no numeric version. */
    @Override
    public int getContainerVersion() {
        try {
            return Integer.parseInt(ConfigManager.container.containerVersion);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public String tagManagerContainerId() {
        return RemoteConfig.getGtmId();
    }
}
