// Working replacement for OkGo 3's entry point: builds requests and sends them through okhttp3.
// Only the no-cache, no-retry setup the app uses is supported (cache mode and time are taken as given).
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private OkHttpClient okHttpClient;
    /** Calls sent and not yet answered to their callback; touched on the main thread only. */
    private final List<Call> pendingCalls = new ArrayList<>();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public static <T> PutRequest<T> put(String url) {
        return new PutRequest<>(url);
    }

    public OkGo init(Application app) {
        return this;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
        return this;
    }

    public OkGo setCacheMode(CacheMode cacheMode) {
        return this;
    }

    public OkGo setCacheTime(long cacheTime) {
        return this;
    }

    public OkGo setRetryCount(int retryCount) {
        return this;
    }

    /** The client App sets in onCreate. */
    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public List<Call> getPendingCalls() {
        return pendingCalls;
    }

    /** Cancels every pending call sent with this tag; none of their callbacks runs afterwards. */
    public void cancelTag(Object tag) {
        for (Call call : new ArrayList<>(pendingCalls)) {
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
                pendingCalls.remove(call);
            }
        }
    }
}
