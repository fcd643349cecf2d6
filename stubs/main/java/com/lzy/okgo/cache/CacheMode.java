// Working replacement for OkGo 3's cache modes: the app asks for no cache, which is what requests do.
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
