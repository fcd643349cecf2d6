/*
 * Tests logging in. The code path asks the server for an SMS code, reads it back through Host, and
 * requires the user agreement to be ticked. The E-card path checks empty input and a wrong
 * password before it accepts the right one. The code cooldown is stored, so a reopened login
 * screen continues the countdown, and the voice-code path starts its own countdown. A new user is
 * routed through the real-name form to the deposit screen.
 */
package com.telnerex.ralvivex.userinfo;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.telnerex.App;
import com.telnerex.Host;
import com.telnerex.ralvivex.R;
import com.telnerex.ralvivex.RalvivexH5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.telnerex.Host.click;
import static com.telnerex.Host.dialogText;
import static com.telnerex.Host.started;
import static com.telnerex.Host.text;
import static com.telnerex.Host.toast;
import static com.telnerex.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Logging in: with the code the server sent, with an E-card password, and the rules around them. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    static {
        Host.server();
    }

    /**
     * Reads the stored session key; null or empty means nobody is logged in.
     */
    private static String session() {
        return App.getInstance().getPreUtils().sessionKey.getValue();
    }

    /**
     * Opens the login, types the phone and asks for a code. It returns once the server holds a
     * code for that phone and the button shows a countdown ending in "s".
     */
    private static LoginActivity askCode(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.loginPhoneEdit, phone);
        click(login, R.id.loginGetCode);
        assertTrue(Host.await(() -> Host.smsCode(phone) != null && text(login, R.id.loginGetCode).endsWith("s")));
        return login;
    }

    @Test
    public void logsInWithThePrintedCode() {
        LoginActivity login = askCode("13800000004");
        type(login, R.id.loginCodeEdit, Host.smsCode("13800000004"));
        click(login, R.id.loginWithPass);
        // Logging in without accepting the user agreement is refused, even with a valid code.
        assertEquals("请先阅读并同意用户协议", toast());

        click(login, R.id.vipRules);
        // The rules link opens the H5 page with type 16.
        assertEquals(16, started(RalvivexH5Activity.class).getIntExtra("h5Type", 0));

        ((CheckBox) login.findViewById(R.id.cbVipRules)).setChecked(true);
        click(login, R.id.loginWithPass);
        assertTrue(Host.await(login::isFinishing));
        assertNotNull(session());
    }

    @Test
    public void refusesAnEmptyOrBadPhone() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.loginGetCode);
        assertEquals("请输入手机号", toast());
        type(login, R.id.loginPhoneEdit, "12345678901");
        click(login, R.id.loginGetCode);
        assertEquals("手机号格式不正确", toast());
        // Rejected phones must not start the cooldown, so the stored time of the last code stays
        // 0.
        assertEquals(0L, (long) App.getInstance().getPreUtils().lastMsgCodeTime.getValue());

        EvcardLoginActivity evcard = Robolectric.buildActivity(EvcardLoginActivity.class).setup().get();
        click(evcard, R.id.evCardLogin);
        // Both fields are still empty, so the E-card login is refused before any request.
        assertEquals("请输入正确的手机号和密码", toast());
        type(evcard, R.id.loginPhoneEdit, "13800000004");
        type(evcard, R.id.loginCodeEdit, "wrong");
        ((CheckBox) evcard.findViewById(R.id.vipRulesCheck)).setChecked(true);
        click(evcard, R.id.evCardLogin);
        assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals("账号或密码错误", dialogText(R.id.voiceDesc));
        // The wrong password must leave no session behind.
        assertTrue(session() == null || session().isEmpty());

        // The same phone with password 123456 is accepted and closes the screen.
        type(evcard, R.id.loginCodeEdit, "123456");
        click(evcard, R.id.evCardLogin);
        assertTrue(Host.await(evcard::isFinishing));
        assertNotNull(session());
    }

    @Test
    public void codeCooldownRunsOnAfterReopening() {
        LoginActivity first = askCode("13100000001");
        click(first, R.id.loginGetCode);
        // Asking again during the cooldown is refused with a toast naming the 60 seconds.
        assertEquals("验证码已发送，请60秒后再试", toast());

        // The new screen reads the stored time of the last code, so its countdown continues
        // instead of restarting.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Host.later(1000);
        // About one second in, the button shows digits followed by "s" and stays selected while
        // the countdown runs.
        assertTrue(text(again, R.id.loginGetCode).matches("\\d+s"));
        assertTrue(again.findViewById(R.id.loginGetCode).isSelected());
        // Another 60000 ms puts the request more than 60 s in the past, so the label is back to
        // "get code".
        Host.later(60000);
        assertEquals("获取验证码", text(again, R.id.loginGetCode));

        type(again, R.id.loginPhoneEdit, "13100000001");
        click(again, R.id.loginGetVoiceCode);
        // The voice-code button hides, its own countdown text appears and a dialog is shown.
        assertTrue(Host.await(() -> again.findViewById(R.id.loginGetVoiceCode).getVisibility() == View.GONE));
        assertTrue(text(again, R.id.voiceCode).matches("\\d+s后.*"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void newUserFillsTheRealNameFormThenMeetsTheDeposit() {
        LoginActivity login = askCode("13100000002");
        type(login, R.id.loginCodeEdit, Host.smsCode("13100000002"));
        ((CheckBox) login.findViewById(R.id.cbVipRules)).setChecked(true);
        click(login, R.id.loginWithPass);
        Intent form = started(WriteInfoActivity.class);
        // The default of true makes this check fail unless the login really sent fromInfo as
        // false.
        assertFalse(form.getBooleanExtra("fromInfo", true));

        WriteInfoActivity info = Robolectric.buildActivity(WriteInfoActivity.class, form).setup().get();
        type(info, R.id.userName, "林一");
        type(info, R.id.userCardNum, "330102199001011111");
        click(info, R.id.authentication);
        Intent deposit = started(DepositActivity.class);
        // Coming from login, the form passes fromInfo true to the deposit screen and finishes
        // itself.
        assertTrue(deposit.getBooleanExtra("fromInfo", false));
        assertTrue(info.isFinishing());

        DepositActivity pay = Robolectric.buildActivity(DepositActivity.class, deposit).setup().get();
        // Reached from the form, the deposit screen shows its top block.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.topLL).getVisibility());
    }
}
