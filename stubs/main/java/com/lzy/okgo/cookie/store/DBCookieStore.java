// Working replacement for OkGo 3's DBCookieStore: cookies kept in SharedPreferences, so they survive
// a restart of the app.
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class DBCookieStore {
    private static final String KEY = "cookies";
    private final SharedPreferences prefs;
    private final List<Cookie> cookies = new ArrayList<>();

    public DBCookieStore(Context context) {
        // OkGo's own store keeps cookies in its SQLite database; this one uses a preferences file
        // instead.
        prefs = context.getSharedPreferences("okgo_cookie_store", Context.MODE_PRIVATE);
        // Each entry is "domain\nSet-Cookie text"; the domain gives the url to parse it against.
        for (String entry : prefs.getStringSet(KEY, new HashSet<String>())) {
            int cut = entry.indexOf('\n');
            HttpUrl url = HttpUrl.parse("http://" + entry.substring(0, cut) + "/");
            Cookie cookie = url == null ? null : Cookie.parse(url, entry.substring(cut + 1));
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
    }

    public synchronized void saveCookies(List<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            Iterator<Cookie> it = cookies.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            if (cookie.expiresAt() > System.currentTimeMillis()) {
                cookies.add(cookie);
            }
        }
        Set<String> entries = new HashSet<>();
        for (Cookie cookie : cookies) {
            entries.add(cookie.domain() + "\n" + cookie.toString());
        }
        prefs.edit().putStringSet(KEY, entries).apply();
    }

    public synchronized List<Cookie> loadCookies(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Cookie cookie : cookies) {
            if (cookie.expiresAt() > now && cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }
}
