package com.telnerex.ralvivex.wxapi;

import android.content.Intent;
import android.widget.TextView;

import com.telnerex.ralvivex.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat's answer to a share, as WeChat delivers it: a cancelled share is told, and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void cancelledShareIsToldAndCloses() {
        WXAPIFactory.createWXAPI(RuntimeEnvironment.getApplication(), null).sendReq(new SendMessageToWX.Req());
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertEquals("已取消分享", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText());
        assertTrue(entry.isFinishing());
    }
}
