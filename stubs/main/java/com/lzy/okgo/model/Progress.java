// Working replacement for OkGo 3's Progress: how far a download has come.
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
    /** -1 while the server has not said the length. */
    public long totalSize = -1;
    public Throwable exception;

    public Progress copy() {
        Progress p = new Progress();
        p.currentSize = currentSize;
        p.totalSize = totalSize;
        p.exception = exception;
        return p;
    }
}
