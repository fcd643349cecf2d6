// Working replacement for OkServer 2's DownloadTask: streams the request's answer through okhttp3 into
// folder/fileName and tells the listeners on the main thread. Tasks are not resumed after a restart,
// so save() keeps no record.
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DownloadTask {
    private final Request<File, ? extends Request> request;
    private final List<DownloadListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Progress progress = new Progress();
    private String folder;
    private String fileName;
    private volatile Call call;

    public DownloadTask(Request<File, ? extends Request> request) {
        this.request = request;
    }

    public DownloadTask folder(String folder) {
        this.folder = folder;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DownloadTask save() {
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        listeners.add(listener);
        return this;
    }

    public void start() {
        post(EVENT_START, null);
        call = OkGo.getInstance().getOkHttpClient().newCall(request.buildRequest());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                // Folder and file name must both be set, whereas OkServer falls back to its
                // default folder and a name taken from the answer or the url.
                File file = new File(folder, fileName);
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.request().url());
                    }
                    file.getParentFile().mkdirs();
                    progress.totalSize = response.body().contentLength();
                    // The file is written from its first byte on each start; OkServer's task
                    // resumes a partial file with a Range header instead.
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long lastPost = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            progress.currentSize += n;
                            if (SystemClock.uptimeMillis() - lastPost >= 200) {
                                lastPost = SystemClock.uptimeMillis();
                                post(EVENT_PROGRESS, null);
                            }
                        }
                    }
                    if (progress.totalSize < 0) {
                        progress.totalSize = progress.currentSize;
                    }
                    post(EVENT_PROGRESS, null);
                    post(EVENT_FINISH, file);
                } catch (IOException e) {
                    fail(e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Stops the download and forgets its listeners; the file written so far stays. */
    public void remove() {
        if (call != null) {
            call.cancel();
        }
        Progress snapshot = progress.copy();
        for (DownloadListener listener : new ArrayList<>(listeners)) {
            listener.onRemove(snapshot);
        }
        listeners.clear();
    }

    private void fail(IOException e) {
        progress.exception = e;
        post(EVENT_ERROR, null);
    }

    private static final int EVENT_START = 0, EVENT_PROGRESS = 1, EVENT_FINISH = 2, EVENT_ERROR = 3;

    /** Each event carries its own copy of the progress, as it was when the event happened. */
    private void post(final int event, final File file) {
        final Progress snapshot = progress.copy();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : new ArrayList<>(listeners)) {
                    if (!listeners.contains(listener)) {
                        continue;
                    }
                    if (event == EVENT_START) {
                        listener.onStart(snapshot);
                    } else if (event == EVENT_PROGRESS) {
                        listener.onProgress(snapshot);
                    } else if (event == EVENT_FINISH) {
                        listener.onFinish(file, snapshot);
                    } else {
                        listener.onError(snapshot);
                    }
                }
            }
        });
    }
}
