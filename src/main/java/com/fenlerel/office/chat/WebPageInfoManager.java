/*
 * Builds link previews for chat messages and keeps them per account. The constructor loads the
 * account's saved map through CacheStore, or starts an empty InfoCache that bounds itself to
 * MAX_CACHED_PAGES entries, and CacheStore.save writes a copy back. FetchThread downloads one page
 * on its own thread. parse then turns the HTML into a WebPageInfo with meta, attr, resolve and
 * unescape, and the result, or null, goes to a Callback.
 */
package com.fenlerel.office.chat;

import android.text.Html;
import android.text.TextUtils;

import app.chat.cache.SerializableDiskCache;
import app.chat.contactsearch.ContactPhotoLoader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Page infos of the links shown in chat messages, per account: an LRU cache kept on disk, the
 * callbacks waiting for a page that is being fetched, and the thread that fetches one page.
 */
public class WebPageInfoManager {
    public static WebPageInfoManager instance;

    public static final int MAX_CACHED_PAGES = 200;

    public final String accountKey;
    public final CacheStore cacheStore;
    /**
     * Declared as a LinkedHashMap, but the constructor always assigns an InfoCache, so the size
     * bound applies.
     */
    public final LinkedHashMap<String, Object> cache;
    public final HashMap<String, ArrayList<Callback>> pendingCallbacks = new HashMap<>();

    public WebPageInfoManager(String accountKey) {
        this.accountKey = accountKey;
        cacheStore = new CacheStore(accountKey);
        InfoCache stored = null;
        // Anything read back that is not an InfoCache, including null, leaves an empty cache.
        Object value = cacheStore.getValue();
        if (value instanceof InfoCache) {
            stored = (InfoCache) value;
        }
        cache = stored != null ? stored : new InfoCache();
    }

    /** Gets a page info (a WebPageInfo, or null when the page could not be read). */
    public static abstract class Callback extends ContactPhotoLoader.Callback<Object> {
        public Callback() {
            // Passes true, the same as Callback(true).
            super(true);
        }

        public Callback(boolean mainThread) {
            super(mainThread);
        }
    }

    /** Least recently used pages are dropped once more than MAX_CACHED_PAGES are kept. */
    public static class InfoCache extends LinkedHashMap<String, Object> {
        private static final long serialVersionUID = 1L;

        public InfoCache() {
        }

        public InfoCache(Map<String, Object> m) {
            super(m);
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
            // The default constructors keep insertion order, so the entry dropped is the one put
            // earliest, and putting an existing key again does not move it. The 201st distinct
            // page removes the first.
            return size() > MAX_CACHED_PAGES;
        }
    }

    /** The account's cache file. */
    public static class CacheStore extends SerializableDiskCache {
        public final String accountKey;

        public CacheStore(String accountKey) {
            this.accountKey = accountKey;
        }

        /** Saves a copy, so the caller may go on changing the map while it is written. */
        public void save(Map<String, Object> map, boolean sync) {
            setValue(new InfoCache(map), sync);
        }

        @Override
        public String getCacheKey() {
            // Each account gets its own entry under the shared cache name "web_page_info".
            return accountKey;
        }

        @Override
        public String getCacheName() {
            return "web_page_info";
        }
    }

    /** Reads one page and hands its WebPageInfo (or null) to the callback. */
    public static class FetchThread extends Thread {
        public static final int MAX_BYTES = 256 * 1024;
        /**
         * Applies separately to connecting and to each read.
         */
        public static final int TIMEOUT_MS = 15000;

        public final String url;
        public final Callback callback;
        public final Map<String, String> headers;

        public FetchThread(String url, Callback callback, Map<String, String> headers) {
            super("WebPageInfo fetch");
            this.url = url;
            this.callback = callback;
            this.headers = headers;
        }

        @Override
        public void run() {
            WebPageInfo info = null;
            try {
                info = fetch();
            } catch (Throwable t) {
                callback.onError(t instanceof Exception ? (Exception) t : new Exception(t));
            }
            callback.dispatch(info);
        }

        public WebPageInfo fetch() throws Exception {
            String address = url.contains("://") ? url : "http://" + url;
            HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setInstanceFollowRedirects(true);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            try {
                // Integer division keeps only the class of the status: 204 gives 2 and is read,
                // 404 gives 4 and yields null.
                if (conn.getResponseCode() / 100 != 2) {
                    return null;
                }
                String contentType = conn.getContentType();
                // A missing content type is treated as HTML; "text/plain" yields null, while
                // "application/xhtml+xml" passes because it contains "html".
                if (contentType != null && !contentType.contains("html")) {
                    return null;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                InputStream in = conn.getInputStream();
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    // The size is checked before each read, so the last chunk can overshoot the
                    // limit by up to 8191 bytes: at 262143 bytes one more read of 8192 ends at
                    // 270335.
                    while (out.size() < MAX_BYTES && (n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                // The charset comes only from the header, with UTF-8 otherwise; a charset declared
                // inside the page is not consulted.
                String html = new String(out.toByteArray(), charsetOf(contentType));
                // conn.getURL() gives the address after any redirects, so relative image and icon
                // links resolve against the page that was actually read.
                return parse(conn.getURL().toString(), html);
            } finally {
                conn.disconnect();
            }
        }

        public static Charset charsetOf(String contentType) {
            if (contentType != null) {
                // "text/html; charset=ISO-8859-1" gives that charset; a name Charset.forName
                // rejects is caught and falls back to UTF-8.
                Matcher m = Pattern.compile("charset=([\\w-]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
                if (m.find()) {
                    try {
                        return Charset.forName(m.group(1));
                    } catch (Exception ignored) {
                    }
                }
            }
            return Charset.forName("UTF-8");
        }

        public static WebPageInfo parse(String pageUrl, String html) {
            String title = meta(html, "og:title");
            if (TextUtils.isEmpty(title)) {
                // DOTALL lets a title span lines, and the lazy group stops at the first closing
                // tag.
                Matcher m = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
                if (m.find()) {
                    title = m.group(1);
                }
            }
            String description = meta(html, "og:description");
            if (TextUtils.isEmpty(description)) {
                description = meta(html, "description");
            }
            // A page without og:image, or with an unresolvable one, gives a null image.
            String image = resolve(pageUrl, meta(html, "og:image"));
            String icon = null;
            Matcher m = Pattern.compile("<link[^>]+rel=[\"'](?:shortcut )?icon[\"'][^>]*>", Pattern.CASE_INSENSITIVE).matcher(html);
            if (m.find()) {
                icon = resolve(pageUrl, attr(m.group(), "href"));
            }
            // Also covers an icon tag whose href is missing or cannot be resolved.
            if (icon == null) {
                icon = resolve(pageUrl, "/favicon.ico");
            }
            return new WebPageInfo(pageUrl, unescape(title), unescape(description), image, icon);
        }

        public static String meta(String html, String name) {
            // The first meta tag whose property or name equals the quoted name exactly wins; a
            // match without a quoted content attribute gives null.
            Matcher m = Pattern.compile("<meta[^>]+(?:property|name)=[\"']" + Pattern.quote(name) + "[\"'][^>]*>", Pattern.CASE_INSENSITIVE).matcher(html);
            return m.find() ? attr(m.group(), "content") : null;
        }

        public static String attr(String tag, String name) {
            // Only quoted values are found: group 2 holds a double-quoted value and group 3 a
            // single-quoted one. \b stops "href" from matching inside a longer word such as
            // "xhref".
            Matcher m = Pattern.compile("\\b" + name + "=(\"([^\"]*)\"|'([^']*)')", Pattern.CASE_INSENSITIVE).matcher(tag);
            if (!m.find()) {
                return null;
            }
            return m.group(2) != null ? m.group(2) : m.group(3);
        }

        public static String resolve(String base, String href) {
            if (TextUtils.isEmpty(href)) {
                return null;
            }
            try {
                // A relative href is resolved against base, so "/favicon.ico" points to the root
                // of the page's host; a malformed pair gives null.
                return new URL(new URL(base), href).toString();
            } catch (Exception e) {
                return null;
            }
        }

        public static String unescape(String s) {
            if (s == null) {
                return null;
            }
            // fromHtml decodes entities and drops tags, so "Tom &amp; Jerry" becomes "Tom &
            // Jerry".
            return Html.fromHtml(s.trim()).toString().trim();
        }
    }
}
