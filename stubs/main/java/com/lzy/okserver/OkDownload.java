// Working replacement for OkServer 2's OkDownload: makes a download task from an OkGo request
// (the tag names the task in OkServer; nothing here looks tasks up by it).
package com.lzy.okserver;

import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;

public class OkDownload {

    public static DownloadTask request(String tag, Request<File, ? extends Request> request) {
        return new DownloadTask(request);
    }
}
