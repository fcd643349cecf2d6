/*
 * Declares a nested permission name string as a compile-time constant.
 */
package com.telnerex.ralvivex;

/**
 * 权限结构类型。
 */

public final class Manifest {
    public static final class permission {

        public static final String ralvivex = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.telnerex.ralvivex";
    }
}
