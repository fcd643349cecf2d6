// Working replacement for OkGo 3's request base: url, params and tag, sent through okhttp3 with the
// callbacks on the main thread (onStart, then onSuccess for a 2xx answer or onError, then onFinish).
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;

public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected Object tag;

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> params) {
        this.params.putAll(params);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** The okhttp3 request this one stands for. */
    public abstract okhttp3.Request buildRequest();

    public void execute(final AbsCallback<T> callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onStart(Request.this);
                okhttp3.Request request;
                try {
                    request = buildRequest();
                } catch (RuntimeException e) {
                    callback.onError(new Response<T>(null, e));
                    callback.onFinish();
                    return;
                }
                final Call call = OkGo.getInstance().getOkHttpClient().newCall(request);
                final List<Call> pending = OkGo.getInstance().getPendingCalls();
                pending.add(call);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call c, IOException e) {
                        deliver(call, callback, new Response<T>(null, e));
                    }

                    @Override
                    public void onResponse(Call c, okhttp3.Response response) {
                        Response<T> result;
                        try {
                            // Any answer outside 2xx becomes an error and skips convertResponse;
                            // OkGo itself fails only 404 and 5xx answers this way and converts the
                            // rest.
                            if (response.isSuccessful()) {
                                result = new Response<>(callback.convertResponse(response), null);
                            } else {
                                result = new Response<>(null, new IOException("HTTP " + response.code() + " " + url));
                            }
                        } catch (Throwable e) {
                            result = new Response<>(null, e);
                        } finally {
                            response.close();
                        }
                        deliver(call, callback, result);
                    }
                });
            }
        });
    }

    private void deliver(final Call call, final AbsCallback<T> callback, final Response<T> result) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // A call cancelled through cancelTag is no longer pending: its callback stays silent.
                if (!OkGo.getInstance().getPendingCalls().remove(call)) {
                    return;
                }
                if (result.isSuccessful()) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(result);
                }
                callback.onFinish();
            }
        });
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
