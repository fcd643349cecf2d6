/*
 * Tests returning a bike and paying for the ride against the test server, which setUp starts
 * before each test. Host.open starts a ride and Host.login switches accounts, and the home screen
 * from Host.home then shows either the in-use bar or the unpaid-order banner. Each later screen is
 * built from the intent the previous one started, so a flow goes from home to OrderPayActivity to
 * OrderPaySuccessActivity. unEnd reads the account's open order from the server so a test can
 * check what paying left behind, and openUnpaidOrder brings the seeded unpaid account to a pay
 * screen showing the 4 fee and one coupon.
 */
package com.telnerex.ralvivex.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import com.telnerex.App;
import com.telnerex.Host;
import com.telnerex.ralvivex.R;
import com.telnerex.ralvivex.main.MainActivity;
import com.telnerex.ralvivex.sidebar.MoneyPkgActivity;
import com.telnerex.ralvivex.userinfo.LoginActivity;
import com.telnerex.ralvivex.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.telnerex.Host.dialogText;
import static com.telnerex.Host.started;
import static com.telnerex.Host.text;
import static org.robolectric.Shadows.shadowOf;

/**
 * Returning the bike and paying for the ride: the fee from the server, coupons from the wallet,
 * zero pay, WeChat and Alipay (whose stand-ins never pay), the trip summary and customer service.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPayActivityTest {

    // 13500000000's seeded order: 4500 s at 2 an hour is 4; its coupon C003 is worth 2.
    private static final String UNPAID = "13500000000";

    @Before
    public void setUp() {
        Host.server();
    }

    @Test
    public void returnTheBikeThenPayAZeroFee() {
        // The order number returned here must come back as the pay screen's orderSeq extra.
        String orderSeq = Host.open("13800000002", "11223344");
        // The controller is kept so the activity can be paused and resumed while the return is
        // under way.
        ActivityController<MainActivity> controller = Host.home(30.2566, 120.1641);
        MainActivity home = controller.get();
        assertTrue(Host.await(() -> home.findViewById(R.id.bikeInUseLL).getVisibility() == View.VISIBLE));

        // During a ride the scan button returns the bike and shows a loading dialog.
        home.findViewById(R.id.scanUnlock).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // A pause while the return is under way must not leave its loading dialog for good.
        controller.pause().resume();
        Host.later(3000);
        assertTrue(Host.await(() -> !loading.isShowing()));
        Host.later(2000);
        // After the return, the pay screen is started for the same order.
        Intent pay = started(OrderPayActivity.class);
        assertEquals(orderSeq, pay.getStringExtra("orderSeq"));

        Activity activity = Robolectric.buildActivity(OrderPayActivity.class, pay).setup().get();
        // The coupon's 2 is applied as soon as the fee loads.
        assertTrue(Host.await(() -> text(activity, R.id.reductionMoney).equals("2元")));
        // Pay is 0, so confirming only shows a toast and opens no payment screen.
        assertEquals("0", text(activity, R.id.payMoney));
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.toPay).performClick();
        assertTrue(Host.await(() -> ShadowToast.shownToastCount() > toasts));
        Host.later(2000);
        Intent summary = started(OrderPaySuccessActivity.class);
        assertTrue(activity.isFinishing());
        // With the order paid, the server reports no open order, so its data is null.
        assertTrue(unEnd().contains("\"data\":null"));

        Activity done = Robolectric.buildActivity(OrderPaySuccessActivity.class, summary).setup().get();
        assertTrue(Host.await(() -> text(done, R.id.reductionMoney).equals("2元")));
        assertEquals("0", text(done, R.id.payMoney));
        // The total is 2 and the reduction is 2, so 2 − 2 leaves 0 to pay.
        assertEquals("2元", text(done, R.id.orderTotalMoney));
    }

    @Test
    public void payByWeChatOrAlipayFromTheUnpaidBannerEndsUnpaid() {
        Activity activity = openUnpaidOrder();
        // The default method, since aliPay starts unchecked, opens WXPayEntryActivity.
        activity.findViewById(R.id.toPay).performClick();
        Intent answer = started(WXPayEntryActivity.class);
        // Building that screen delivers its answer, which reports a failed payment.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        assertEquals(activity.getString(R.string.payFailed), dialogText(R.id.voiceTitle));
        Host.clickInDialog(R.id.voiceIKonw);

        // Switches to the other method; its attempt fails the same way.
        activity.findViewById(R.id.aliPayTv).performClick();
        activity.findViewById(R.id.toPay).performClick();
        Host.awaitDialog();
        assertEquals(activity.getString(R.string.payFailed), dialogText(R.id.voiceTitle));
        // After both failures the order is still open with status 1.
        assertTrue(unEnd().contains("\"orderStatus\":1"));
    }

    @Test
    public void walletCouponLowersTheFeeUntilDroppedAndServiceOffersItsNumber() {
        Activity activity = openUnpaidOrder();
        // The coupon row opens the wallet in select mode, expecting a result.
        activity.findViewById(R.id.noCoupon).performClick();
        Intent wallet = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MoneyPkgActivity.class.getName(), wallet.getComponent().getClassName());
        assertTrue(wallet.getBooleanExtra("isSelecter", false));

        // Choosing C003 worth 2 brings the fee down from 4 to 2 and shows the coupon row.
        shadowOf(activity).receiveResult(wallet, Activity.RESULT_OK,
                new Intent().putExtra("faceValue", "2").putExtra("couponId", "C003"));
        assertTrue(Host.await(() -> text(activity, R.id.payMoney).equals("2")));
        assertEquals("2元", text(activity, R.id.couponMoney));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.couponMoneyLL).getVisibility());

        // A coupon row without an id clears the pick: the full fee again, no coupon row.
        shadowOf(activity).receiveResult(wallet, Activity.RESULT_OK, new Intent());
        assertTrue(Host.await(() -> text(activity, R.id.payMoney).equals("4")));
        assertEquals(View.GONE, activity.findViewById(R.id.couponMoneyLL).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noCoupon).getVisibility());

        // Customer service offers the server's number to dial.
        activity.findViewById(R.id.contactService).performClick();
        Host.awaitDialog();
        assertEquals(activity.getString(R.string.isCall), dialogText(R.id.dialog_title));
        Host.clickInDialog(R.id.dialog_sure);
        Intent dial = started(null);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:400-800-1234"), dial.getData());
    }

    @Test
    public void aFeeWithoutItsPayAmountShowsZero() {
        // Takes the orderSeq field of the open order for the seeded unpaid account.
        String orderSeq = Host.unEnd(Host.login(UNPAID), "orderSeq");
        // Replaces the fee answer with one whose payMoney is null while orderTotalMoney is 4.
        Host.answer("rideMoneyManualInfo", "{\"code\":\"0\",\"message\":\"\",\"data\":{\"orderTotalMoney\":4,\"payMoney\":null}}");
        Activity activity = Robolectric.buildActivity(OrderPayActivity.class, new Intent().putExtra("orderSeq", orderSeq)).setup().get();
        // The coupons are counted once the fee is shown.
        assertTrue(Host.await(() -> text(activity, R.id.noCoupon).equals("1张优惠券可用")));
        // The null pay amount is shown as 0, not as the total.
        assertEquals("0", text(activity, R.id.payMoney));
    }

    @Test
    public void anExpiredSessionOnTheTripSummaryLeadsToTheLogin() {
        String orderSeq = Host.unEnd(Host.login(UNPAID), "orderSeq");
        // An unaccepted session key makes the summary's request fail.
        App.getInstance().getPreUtils().sessionKey.setValue("expired");
        Robolectric.buildActivity(OrderPaySuccessActivity.class, new Intent().putExtra("orderSeq", orderSeq)).setup();
        assertNotNull(started(LoginActivity.class));
    }

    /** The unpaid-order banner on the home screen opens the pay screen of that order. */
    private static Activity openUnpaidOrder() {
        Host.login(UNPAID);
        MainActivity home = Host.home(30.2566, 120.1641).get();
        // The banner shows only after the server reports the account's unpaid order.
        assertTrue(Host.await(() -> home.findViewById(R.id.hasOrderRL).getVisibility() == View.VISIBLE));
        home.findViewById(R.id.toPay).performClick();
        Activity activity = Robolectric.buildActivity(OrderPayActivity.class, started(OrderPayActivity.class)).setup().get();
        // The full 4 is shown with one coupon offered but not yet applied.
        assertTrue(Host.await(() -> text(activity, R.id.payMoney).equals("4")
                && text(activity, R.id.noCoupon).equals("1张优惠券可用")));
        // The other method starts unchecked, so toPay takes the default one.
        assertFalse(((CheckBox) activity.findViewById(R.id.aliPay)).isChecked());
        return activity;
    }

    /** The account's open order as the server reports it. */
    private static String unEnd() {
        // Uses the current session key, so after Host.login it reads that account's order.
        return Host.get("unEndOrderInfo?sessionKey=" + App.getInstance().getPreUtils().sessionKey.getValue());
    }
}
