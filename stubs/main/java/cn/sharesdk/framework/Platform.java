// Stand-in for ShareSDK's Platform: a share service that never shares; every share ends as
// cancelled, through the listener's onCancel on the main thread.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public abstract class Platform {

    public static final int SHARE_WEBPAGE = 4;

    private static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;

    public static class ShareParams {
        public void setText(String text) {
        }

        public void setUrl(String url) {
        }

        public void setTitle(String title) {
        }

        public void setShareType(int shareType) {
        }

        public void setImageData(Bitmap imageData) {
        }
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onCancel(this, ACTION_SHARE);
            }
        });
    }

    /** No account is kept, so there is none to remove. */
    public void removeAccount(boolean removeCookie) {
    }
}
