/*
 * Tests the account screens of a logged-in user. Screens are chained by building each activity
 * from the intent the previous one launched. The nickname change is checked on the server and then
 * on the profile after a pause and resume. The phone change first needs the real-name form, then
 * an id step, a new number and an SMS code. A stale session on the real-name form leads to login.
 * A WeChat deposit payment leaves the deposit unpaid.
 */
package com.telnerex.ralvivex.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.telnerex.App;
import com.telnerex.Host;
import com.telnerex.ralvivex.R;
import com.telnerex.ralvivex.RalvivexH5Activity;
import com.telnerex.ralvivex.wxapi.WXPayEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.telnerex.Host.click;
import static com.telnerex.Host.started;
import static com.telnerex.Host.text;
import static com.telnerex.Host.toast;
import static com.telnerex.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The account screens of a logged-in user: profile, nickname, phone, real name and deposit. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    static {
        Host.server();
    }

    /**
     * Builds and sets up an activity from the given intent, usually the one the previous screen
     * launched, so extras pass through as they would in the app.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Fills the real-name form with a fixed name and an 18-digit id number, then submits it; two
     * tests share it.
     */
    private static void fillRealName(WriteInfoActivity form) {
        type(form, R.id.userName, "林二");
        type(form, R.id.userCardNum, "330102199001012222");
        click(form, R.id.authentication);
    }

    @Test
    public void changesTheNickname() {
        String key = Host.login("13800000004");
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity info = controller.get();
        assertTrue(Host.await(() -> text(info, R.id.nickName).equals("孤山骑手")));

        click(info, R.id.nickName);
        ChangeNikeActivity nike = open(ChangeNikeActivity.class, started(ChangeNikeActivity.class));
        assertEquals("孤山骑手", text(nike, R.id.nikeName));
        // Spaces are typed around the name. The server check below only needs the record to
        // contain the name itself.
        type(nike, R.id.nikeName, "  湖边散步 ");
        click(nike, R.id.subNick);
        assertTrue(Host.await(() -> Host.get("personalInfoDetail?sessionKey=" + key).contains("湖边散步")));
        assertTrue(Host.awaitLater(nike::isFinishing));

        // Pausing and resuming the profile makes it reload, which picks up the new nickname.
        controller.pause().resume();
        assertTrue(Host.await(() -> text(info, R.id.nickName).equals("湖边散步")));
    }

    @Test
    public void changesThePhoneAfterTheIdCheck() {
        String key = Host.login("13100000003");
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity info = controller.get();
        assertTrue(Host.await(() -> text(info, R.id.mobilePhone).equals("13100000003")));
        click(info, R.id.mobilePhone);
        // Changing the phone is refused until the real-name check is done.
        assertEquals("请先完成实名认证", toast());

        click(info, R.id.toAuth);
        WriteInfoActivity form = open(WriteInfoActivity.class, started(WriteInfoActivity.class));
        // Opened from the profile, the form hides its top block; from the login path it is opened
        // with fromInfo false instead.
        assertEquals(View.GONE, form.findViewById(R.id.writeInfoTopLL).getVisibility());
        fillRealName(form);
        // The form finishes only after the server accepts the real name, so the wait covers the
        // round trip.
        assertTrue(Host.await(form::isFinishing));
        controller.pause().resume();
        assertTrue(Host.await(() -> info.findViewById(R.id.realAuthLL).getVisibility() == View.VISIBLE));

        click(info, R.id.mobilePhone);
        MobileAuthActivity auth = open(MobileAuthActivity.class, started(MobileAuthActivity.class));
        assertEquals("13100000003", text(auth, R.id.oldPhoneNum));
        type(auth, R.id.userName, "林二");
        type(auth, R.id.userCardNum, "330102199001012222");
        click(auth, R.id.nextStep);
        MobileNewActivity change = open(MobileNewActivity.class, started(MobileNewActivity.class));
        // The id step finishes itself once it has opened the new-number screen.
        assertTrue(auth.isFinishing());

        type(change, R.id.inputNewMobileNum, "13100000004");
        click(change, R.id.getCodeNum);
        // The code is read back through Host.smsCode once the server has issued one for the new
        // number.
        assertTrue(Host.await(() -> Host.smsCode("13100000004") != null));
        type(change, R.id.changeMobileCode, Host.smsCode("13100000004"));
        click(change, R.id.subNewNum);
        assertTrue(Host.await(() -> Host.get("personalInfoDetail?sessionKey=" + key).contains("13100000004")));
        assertTrue(Host.awaitLater(change::isFinishing));
    }

    @Test
    public void realNameFormWithAStaleSessionLeadsToLogin() {
        // A session key the server does not know makes the submit fail.
        App.getInstance().getPreUtils().sessionKey.setValue("stale");
        WriteInfoActivity form = open(WriteInfoActivity.class, new Intent().putExtra("fromInfo", true));
        fillRealName(form);
        // The rejected session sends the user to the login.
        assertNotNull(started(LoginActivity.class));
    }

    @Test
    public void depositEndsUnpaid() {
        String key = Host.login("13100000005");
        DepositActivity pay = open(DepositActivity.class, new Intent());
        // Paying stays disabled until a payment method is chosen.
        assertFalse(pay.findViewById(R.id.toPay).isClickable());
        ((ViewGroup) pay.findViewById(R.id.navigation_right)).getChildAt(0).performClick();
        // The first child of the right navigation area opens the H5 page with type 14.
        assertEquals(14, started(RalvivexH5Activity.class).getIntExtra("h5Type", 0));

        click(pay, R.id.wxPayTv);
        click(pay, R.id.toPay);
        // The WeChat pay entry is built from the intent that the pay click launched, and it
        // finishes at once.
        Intent answer = started(WXPayEntryActivity.class);
        WXPayEntryActivity wx = open(WXPayEntryActivity.class, answer);
        assertTrue(wx.isFinishing());
        // After the entry screen, the deposit screen must no longer be registered on the default
        // EventBus.
        assertFalse(EventBus.getDefault().isRegistered(pay));
        // Status "1" remains in the server's record, so the deposit stays unpaid.
        assertTrue(Host.get("personalInfoDetail?sessionKey=" + key).contains("\"depositeStatusNumber\":\"1\""));
    }
}
