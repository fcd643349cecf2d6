// Stand-in for ShareSDK's ShareSDK: looks up a platform by name.
package cn.sharesdk.framework;

import cn.sharesdk.sina.weibo.SinaWeibo;

public class ShareSDK {

    /** null for a platform the stand-in does not know, as for one not configured. */
    public static Platform getPlatform(String name) {
        return SinaWeibo.NAME.equals(name) ? new SinaWeibo() : null;
    }
}
