// Stand-in for the WeChat SDK's WXMediaMessage: a shared message around a media object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** What a message carries, e.g. a WXWebpageObject. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
