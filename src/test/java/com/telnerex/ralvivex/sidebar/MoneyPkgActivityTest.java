/*
 * Tests the wallet screen. The wallet helper builds it with an isSelecter extra that switches
 * between browsing the wallet and picking a coupon for a payment. Each test logs in a different
 * number, and the server data for that number gives a different deposit state. One walks the
 * refund dialogs to a submitted refund. One is redirected to enter a new refund account. One picks
 * a coupon and returns it as the activity result. One, with no deposit paid, is sent to the
 * deposit payment.
 */
package com.telnerex.ralvivex.sidebar;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telnerex.Host;
import com.telnerex.ralvivex.R;
import com.telnerex.ralvivex.userinfo.DepositActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.telnerex.Host.click;
import static com.telnerex.Host.clickInDialog;
import static com.telnerex.Host.dialogText;
import static com.telnerex.Host.started;
import static com.telnerex.Host.text;
import static com.telnerex.Host.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet: deposit state, coupons, the coupon pick for a payment and the deposit refund. */
@RunWith(RobolectricTestRunner.class)
public class MoneyPkgActivityTest {

    static {
        Host.server();
    }

    /**
     * Builds the wallet and runs it through its full setup. With false, row clicks browse; with
     * true, a row click returns a coupon to the caller.
     */
    private static MoneyPkgActivity wallet(boolean isSelecter) {
        Intent intent = new Intent().putExtra("isSelecter", isSelecter);
        return Robolectric.buildActivity(MoneyPkgActivity.class, intent).setup().get();
    }

    @Test
    public void showsCouponsAndAppliesForTheRefund() {
        Host.login("13800000000");
        MoneyPkgActivity wallet = wallet(false);
        // The coupon count comes from the server asynchronously, so it is awaited before the other
        // fields are read.
        assertTrue(Host.await(() -> text(wallet, R.id.couponNum).equals("2张可用")));
        assertEquals("申请退押金", text(wallet, R.id.submitDeposit));
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.depositAmount).getVisibility());
        click(wallet, R.id.couponNum);
        assertEquals(2, ((ListView) wallet.findViewById(R.id.my_listview)).getCount());

        click(wallet, R.id.submitDeposit);
        // The refundSure button carries the "think again" label; clicking it backs out, so the
        // deposit button keeps its label.
        assertEquals("再想想", dialogText(R.id.refundSure));
        clickInDialog(R.id.refundSure);
        assertEquals("申请退押金", text(wallet, R.id.submitDeposit));

        click(wallet, R.id.submitDeposit);
        // The refundCancel button carries the "refund deposit" label and is the one that submits
        // the request.
        assertEquals("退押金", dialogText(R.id.refundCancel));
        clickInDialog(R.id.refundCancel);
        // The result dialog and its text appear only after the server answers. The deposit button
        // switches to "refund in progress" only after that dialog is dismissed.
        assertTrue(Host.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.voiceIKonw) != null
                && dialogText(R.id.voiceDesc).startsWith("退押金申请已提交")));
        clickInDialog(R.id.voiceIKonw);
        assertTrue(Host.await(() -> text(wallet, R.id.submitDeposit).equals("押金退款中")));
    }

    @Test
    public void refundsToANewAccount() {
        String key = Host.login("13600000000");
        MoneyPkgActivity wallet = wallet(false);
        assertTrue(Host.await(() -> text(wallet, R.id.submitDeposit).equals("申请退押金")));
        click(wallet, R.id.submitDeposit);
        clickInDialog(R.id.refundCancel);
        // For this account the refund cannot go to the original payment account, so the wallet
        // opens the new-account form and shows the explaining toast.
        Intent intent = started(RefundDepositActivity.class);
        assertEquals("原支付账户无法退款，请填写新的退款账户", toast());

        RefundDepositActivity refund = Robolectric.buildActivity(RefundDepositActivity.class, intent).setup().get();
        ((EditText) refund.findViewById(R.id.payeeName)).setText("赵六");
        ((EditText) refund.findViewById(R.id.payeeAccount)).setText("zhao@example.com");
        click(refund, R.id.subminute);
        // An email address is rejected; the new account must be a phone number.
        assertEquals("请输入正确的支付宝账号（手机号）", toast());
        ((EditText) refund.findViewById(R.id.payeeAccount)).setText("13912345678");
        click(refund, R.id.subminute);
        assertTrue(Host.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.voiceIKonw) != null));
        clickInDialog(R.id.voiceIKonw);
        assertTrue(refund.isFinishing());
        // Depending on the server, status "2" in the account's record shows that the refund
        // request was stored.
        assertTrue(Host.get("couponInfo?sessionKey=" + key).contains("\"depositeStatusNumber\":\"2\""));
    }

    @Test
    public void picksACouponForThePayment() {
        Host.login("13800000000");
        ActivityController<MoneyPkgActivity> controller = Robolectric.buildActivity(MoneyPkgActivity.class,
                new Intent().putExtra("isSelecter", true)).setup();
        MoneyPkgActivity wallet = controller.get();
        ListView list = (ListView) wallet.findViewById(R.id.my_listview);
        assertTrue(Host.await(() -> list.getCount() == 2));
        // Pausing and resuming the wallet triggers another load. Once the spinner stops, the list
        // must still hold two rows, so the reload does not duplicate coupons.
        controller.pause().resume();
        assertTrue(Host.await(() -> !((SwipeRefreshLayout) wallet.findViewById(R.id.swipeLayout)).isRefreshing()));
        assertEquals(2, list.getCount());

        // Position 1 is the second coupon. Its id, C002, must come back in the result intent with
        // RESULT_OK.
        list.performItemClick(null, 1, 1);
        assertTrue(wallet.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wallet).getResultCode());
        assertEquals("C002", shadowOf(wallet).getResultIntent().getStringExtra("couponId"));
    }

    @Test
    public void anUnpaidDepositOpensThePayment() {
        Host.login("13200000009");
        MoneyPkgActivity wallet = wallet(false);
        // The "pay deposit" label appears only once the server says no deposit has been paid.
        assertTrue(Host.await(() -> text(wallet, R.id.submitDeposit).equals("缴纳押金")));
        click(wallet, R.id.submitDeposit);
        assertNotNull(started(DepositActivity.class));
    }
}
