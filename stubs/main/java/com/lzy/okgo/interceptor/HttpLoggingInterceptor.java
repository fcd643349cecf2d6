// Working replacement for OkGo 3's HttpLoggingInterceptor: logs each request and answer with their
// bodies (the BODY level the app sets) to java.util.logging under the given tag.
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

public class HttpLoggingInterceptor implements Interceptor {
    public enum Level {
        BODY
    }

    private final Logger logger;
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    /**
     * The level is ignored, so request and answer bodies are always logged and headers never are,
     * unlike OkGo's BODY level, which also prints headers.
     */
    public void setPrintLevel(Level level) {
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        StringBuilder out = new StringBuilder("--> ").append(request.method()).append(' ').append(request.url());
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            out.append('\n').append(buffer.size() > 64 * 1024 ? "(" + buffer.size() + " bytes)" : buffer.readUtf8());
        }
        logger.log(colorLevel, out.toString());
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        logger.log(colorLevel, "<-- " + response.code() + ' ' + request.url() + " ("
                + (System.nanoTime() - start) / 1000000 + "ms)\n" + response.peekBody(64 * 1024).string());
        return response;
    }
}
