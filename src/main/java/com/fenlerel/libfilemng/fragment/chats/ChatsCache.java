/*
 * Lazily created singleton over BaseCache that names its cache chatsCache and keys the backing
 * file by the current login's user id.
 */
package com.fenlerel.libfilemng.fragment.chats;

import app.core2.BaseApplication;
import com.fenlerel.login.LoginManager2;
import com.fenlerel.office.chat.cache.BaseCache;

public final class ChatsCache extends BaseCache {

    private static ChatsCache instance;

    private ChatsCache() {
    }

    public static synchronized ChatsCache getInstance() {
        if (instance == null) {
            instance = new ChatsCache();
        }
        return instance;
    }

    @Override
    protected String getCacheName() {
        return "chatsCache";
    }

    @Override
    protected String getCacheFileName() {
        // A user id of 42 yields 42.bin, so each user id gets its own file.
        return LoginManager2.getLogin(BaseApplication.get()).getUserId() + ".bin";
    }
}
