/*
 * Shows what an order costs and lets the user pay it by WeChat, by Alipay, or through a
 * zero-amount request when nothing is owed. onCreate reads the order number and builds the views,
 * then rideMoneyManualInfo fetches the fees. On success, dealWithResult fills the amount rows,
 * stores orderAmount and then asks couponSum for the coupon count. The pay button and the method
 * toggles depend on the shared isLoadFinish flag. Choosing a coupon in MoneyPkgActivity stores
 * couponId and re-runs the fee query, so every later request carries it. Every request is tagged
 * with the activity and cancelled in onDestroy.
 */
package com.telnerex.ralvivex.order;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.BaseActivity;
import com.telnerex.App;
import com.telnerex.ralvivex.RalvivexURL;
import com.telnerex.ralvivex.R;
import com.telnerex.ralvivex.main.MainActivity;
import com.telnerex.ralvivex.sidebar.MoneyPkgActivity;
import com.ralvivex.GsonUtil;
import com.ralvivex.interfaces.OnAlertEventListener;
import com.ralvivex.model.Data;
import com.ralvivex.model.Result;
import com.ralvivex.model.ResultData;
import com.ralvivex.utils.AbLogUtil;
import com.ralvivex.utils.Config;
import com.ralvivex.utils.IIntent;
import com.ralvivex.utils.MessageId;
import com.ralvivex.utils.StringUtil;
import com.ralvivex.utils.UIUtil;
import com.ralvivex.widget.UIRoundAngleButton;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.permission.util.MPermissionUtil;
import com.widget.UIToast;
import com.widget.dialog.POPConfig;
import com.widget.dialog.UIAlertDialog;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 订单支付
 *
 */
public class OrderPayActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout ;
    /**
     * Set once in onCreate from the starting intent and sent as the orderSeq parameter of every
     * order request.
     */
    private String orderSeq = "";// 订单号
    private Context context;
    /**
     * Rows that dealWithResult shows or hides from the fee query's result.
     */
    private LinearLayout llCouponMoney, llReductionMoney,llOrderTotalMoney;//优惠金额，优惠券优惠金额
    private TextView tvCouponMoney,tvNoCoupon,tvAlipay,tvSelectedCouponAmount,
            tvReductionMoney,tvOrderTotalMoney,tvPayMoney,tvWechatPay;//支付宝，微信
    /**
     * Exactly one method is meant to be checked; the two change listeners keep it that way once
     * data has loaded.
     */
    private CheckBox cbWechatPay, cbAliPay;// 设置支付方式
    private UIRoundAngleButton uiRoundAngleButtonToPay;
    /**
     * Amount still to pay, as the server gave it; null or a value at or below zero sends the pay
     * button down the zero-pay path.
     */
    private BigDecimal orderAmount = BigDecimal.ZERO;
    /**
     * Empty means no coupon is chosen, and the couponId parameter is then left out of the fee and
     * pay requests.
     */
    private String couponId = ""; //优惠券id
    /**
     * Coupon count from couponSum; while it is 0 the "no coupon" label does not open the coupon
     * picker.
     */
    private int CouponSum = 0;
    private UIAlertDialog uiCallDialog;//拨打电话dialog
    private UIAlertDialog uiPermissionDialog;//权限dialog
    /**
     * Gate for the pay button and the method toggles, set true by a successful fee query or by the
     * end of any zero-pay request.
     */
    private boolean isLoadFinish = false;//数据是否完成;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        context = this;
        // Requires the starting intent to carry extras with "orderSeq"; if getExtras() returns
        // null, this line throws a NullPointerException.
        orderSeq = getIntent().getExtras().getString("orderSeq");
        initBar();
        initAttr();
        App.getInstance().addActivity(this);
    }

    private void initBar() {
        setupNavigationBar(R.id.navigation_top_bar);
        setTitle(getString(R.string.pay));
        addBackBtn(null);
    }

    /**
     * Binds the views, wires their listeners, makes WeChat the default method and then starts the
     * first fee query.
     */
    private void initAttr(){
        //优惠券
        llCouponMoney = (LinearLayout) findViewById(R.id.couponMoneyLL);
        tvCouponMoney = (TextView) findViewById(R.id.couponMoney);
        tvSelectedCouponAmount = (TextView) findViewById(R.id.selectedCouponAmount);
        tvNoCoupon = (TextView) findViewById(R.id.noCoupon);
        tvNoCoupon.setOnClickListener(this);
        //选择后的优惠券
        llCouponMoney.setVisibility(View.GONE);
        tvSelectedCouponAmount.setVisibility(View.GONE);
        tvSelectedCouponAmount.setOnClickListener(this);

        //支付金额
        tvPayMoney = (TextView) findViewById(R.id.payMoney);

        //优惠金额
        llReductionMoney = (LinearLayout) findViewById(R.id.reductionMoneyLL);

        //订单总金额
        llOrderTotalMoney = (LinearLayout) findViewById(R.id.orderAmountLL);

        tvOrderTotalMoney = (TextView) findViewById(R.id.orderTotalMoney);
        tvReductionMoney = (TextView) findViewById(R.id.reductionMoney);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        setupSwipeRefreshLayout(swipeRefreshLayout);
        swipeRefreshLayout.setEnabled(false);

        //联系客服
        findViewById(R.id.contactService).setOnClickListener(this);
        uiRoundAngleButtonToPay = (UIRoundAngleButton) findViewById(R.id.toPay);
        uiRoundAngleButtonToPay.setOnClickListener(this);
        // The button starts disabled; it is enabled again once WeChat is checked further down.
        subBtnUnUseAble(true);

        //选择支付方式
        tvAlipay = (TextView) findViewById(R.id.aliPayTv);
        tvWechatPay = (TextView) findViewById(R.id.wxPayTv);
        cbWechatPay = (CheckBox) findViewById(R.id.wxPay);
        cbAliPay = (CheckBox) findViewById(R.id.aliPay);
        tvAlipay.setOnClickListener(this);
        tvWechatPay.setOnClickListener(this);

        // Sizes the WeChat checkbox as a square whose side is the width of the ic_vip_rules_normal
        // image. Both width and height use index 0 of the returned size.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cbWechatPay.getLayoutParams();
        params.width = UIUtil.getImageWidthHeight(context, R.mipmap.ic_vip_rules_normal)[0];
        params.height = UIUtil.getImageWidthHeight(context, R.mipmap.ic_vip_rules_normal)[0];
        cbWechatPay.setLayoutParams(params);
        cbWechatPay.setChecked(true);
        // Although the button is enabled from here on, a click on it does nothing until
        // isLoadFinish is true.
        subBtnUnUseAble(false);

        cbWechatPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Until a fee query succeeds, checkbox changes do nothing. The initial
                // setChecked(true) above runs before this listener is attached, so it never
                // reaches here.
                if (isLoadFinish){
                    // Checking WeChat unchecks Alipay. That fires Alipay's listener with false,
                    // which then finds WeChat checked and leaves the button enabled.
                    if (isChecked) {
                    cbAliPay.setChecked(false);
                    subBtnUnUseAble(false);
                    } else {
                        // Unchecking WeChat disables the button only when Alipay is also
                        // unchecked, so the button stays off while no method is chosen.
                        if (!cbAliPay.isChecked()) {
                            subBtnUnUseAble(true);
                        }
                    }
                }
            }
        });

        // Mirror of the WeChat listener: it keeps the two methods mutually exclusive and disables
        // the button when neither is checked.
        cbAliPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isLoadFinish){
                    if (isChecked) {
                    cbWechatPay.setChecked(false);
                    subBtnUnUseAble(false);
                    } else {
                        if (!cbWechatPay.isChecked()) {
                            subBtnUnUseAble(true);
                        }
                    }
                }
            }
        });

        rideMoneyManualInfo();

    }

    /**
     * 设置按钮是否可用
     *
     * @param unUseAble 是否可用    true 不可用，false 可用
     */
    private void subBtnUnUseAble(boolean unUseAble) {
        // Disabling sets a flat grey background and colour. Enabling restores the selector
        // drawable, so pressed states come back.
        if (unUseAble) {
            uiRoundAngleButtonToPay.setClickable(false);
            uiRoundAngleButtonToPay.setBackgroundColor(getResources().getColor(R.color.unUseableBtnColor));
            uiRoundAngleButtonToPay.setTextColor(getResources().getColor(R.color.textRGB_6));
		} else {
            uiRoundAngleButtonToPay.setClickable(true);
            uiRoundAngleButtonToPay.setBackgroundResource(R.drawable.yellow_btn_selector);
            uiRoundAngleButtonToPay.setTextColor(getResources().getColor(R.color.textRGB_3));
		}
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The "no coupon" label opens the picker only when couponSum reported at least one
            // coupon. The result returns through onActivityResult with SELECT_COUPON.
            case R.id.noCoupon:
                if (CouponSum > 0) {
                    Intent intent = IIntent.getInstance();
                    intent.setClass(context, MoneyPkgActivity.class);
                    intent.putExtra("isSelecter",true);
                    startActivityForResult(intent, MessageId.SELECT_COUPON);
                }
                break;

            // Tapping the amount of an already chosen coupon always reopens the picker, so the
            // user can switch or drop the coupon.
            case R.id.selectedCouponAmount:
                Intent intent = IIntent.getInstance();
                intent.setClass(context, MoneyPkgActivity.class);
                intent.putExtra("isSelecter",true);
                startActivityForResult(intent, MessageId.SELECT_COUPON);
                break;

            case R.id.toPay:
                if (isLoadFinish) {
                    // A null or non-positive amount uses zeroPay whatever method is checked. For
                    // example, if a coupon brings payMoney to 0, the request goes to zeroPay and
                    // no payment provider is called.
                    if (orderAmount == null || orderAmount.doubleValue() <= 0) {
                        zeroPay();
                    } else {
                        // Alipay runs only when its box is checked; in every other case the
                        // request goes to WeChat.
                        if (cbAliPay.isChecked()){//支付宝支付
                            alipayPay();
                        } else {//微信支付
                            weChatPay();
                        }
                    }
                }
                break;

            case R.id.contactService:
                contactCustomer();
                break;

            // Tapping a method's label flips its checkbox, and that change runs the same listener
            // logic as tapping the box itself.
            case R.id.wxPayTv:
                if (isLoadFinish){
                    if (cbWechatPay.isChecked()) {
                        cbWechatPay.setChecked(false);
                    }else{
                        cbWechatPay.setChecked(true);
                    }
                }
                break;

            case R.id.aliPayTv:
                if (isLoadFinish){
                    if (cbAliPay.isChecked()) {
                        cbAliPay.setChecked(false);
                    }else{
                        cbAliPay.setChecked(true);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * 获取联系客服电话，弹窗确认后拨打
     */
    private void contactCustomer(){
        // Fetches the service phone number. Only an ok result does anything; a failed request or a
        // rejected result gives the user no feedback.
        OkGo.<String>get(RalvivexURL.contactCustomer)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.isSuccessful()) {
                            final ResultData data = GsonUtil.getGson().fromJson(response.body(), ResultData.class);
                            if (data.isOk()) {
                                // On Android M and later, the CALL_PHONE grant is checked before
                                // the call prompt is offered. If it is not granted, a dialog sends
                                // the user to the app's settings instead.
                                if (MPermissionUtil.isOverMarshmallow()){//Android M及以上系统
                                    if (StringUtil.checkPermission(context, Manifest.permission.CALL_PHONE, getPackageName())){//已经取得授权
                                        callDialog(data.data);
                                    }else{
                                        //用于用户已拒绝该权限
                                        permissionDialog(getString(R.string.noCallPermission));
                                    }
                                }else{//Android M以下系统
                                    callDialog(data.data);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 查询订单的费用情况
     */
    private void rideMoneyManualInfo() {
        // Re-sends couponId when one is chosen, so the returned amounts already include that
        // coupon's discount.
        Map<String, String> params = new HashMap<>();
        params.put("orderSeq", orderSeq);
        if (!StringUtil.isEmptyOrNull(couponId)) {
            params.put("couponId", couponId);
        }
        OkGo.<String>get(RalvivexURL.rideMoneyManualInfo)
                .params(params)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        // The refresh spinner is only a progress indicator here, since
                        // pull-to-refresh was disabled in initAttr.
                        swipeRefreshLayout.setRefreshing(true);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.isSuccessful()) {
                            Result bean = GsonUtil.getGson().fromJson(response.body(), Result.class);
                            if (bean.isOk() && bean.data != null) {
                                // Only a fee the server gave lets the pay button and method
                                // toggles work; a failed or rejected query leaves them idle.
                                isLoadFinish = true;
                                dealWithResult(bean.data);
                            } else {
                                // A rejected result shows the server's message and leaves
                                // isLoadFinish as it was.
                                UIToast.showToast(context, bean.message, Config.TOAST_MESSAGE);
                            }
                        }
                    }
                });

    }

    /**
     * 获取优惠券个数
     */
    private void couponSum() {
        // The count is requested with the stored session key rather than the order number.
        Map<String, String> params = new HashMap<>();
        params.put("sessionKey", App.getInstance().getPreUtils().sessionKey.getValue());
        OkGo.<String>get(RalvivexURL.couponSum)
                .params(params)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        swipeRefreshLayout.setRefreshing(true);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.isSuccessful()) {
                            Result bean = GsonUtil.getGson().fromJson(response.body(), Result.class);
                            if (bean.isOk() && bean.data != null) {
                                CouponSum = bean.data.CouponSum;
                                // A count of 0 leaves the label text as it was, so it keeps
                                // whatever it showed before this call.
                                if (CouponSum > 0) {
                                    String str = String.format(getString(R.string.couponSize),String.valueOf(bean.data.CouponSum));
                                    tvNoCoupon.setText(str);
                                }
                            } else {
                                UIToast.showToast(context, bean.message, Config.TOAST_MESSAGE);
                            }
                        }
                    }
                });
    }


    /**
     * 订单金额为0 去支付
     */
    private void zeroPay() {
        // Asks the server to settle an order whose amount is nothing, with the same order and
        // coupon parameters as the fee query.
        Map<String, String> params = new HashMap<>();
        params.put("orderSeq", orderSeq);
        if (!StringUtil.isEmptyOrNull(couponId)) {
            params.put("couponId", couponId);
        }
        OkGo.<String>get(RalvivexURL.zeroPay)
                .params(params)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        swipeRefreshLayout.setRefreshing(true);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Set in onFinish, so any finished zero-pay request re-enables the pay
                        // button, including a failed one.
                        isLoadFinish = true;
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.isSuccessful()) {
                            AbLogUtil.d("订单支付金额为0时返回的信息： = " + response.body());
                            Result bean = GsonUtil.getGson().fromJson(response.body(), Result.class);
                            // An ok result goes to the success flow and anything else to the
                            // failure dialog. Both pass null because this path has no payment
                            // data.
                            if (bean.isOk()) {
                                paySuccess(null);
                            } else {
                                payFalure(null);
                            }
                        }
                    }
                });
    }

    /**
     * 处理获得的结果
     *
     * @param bean
     */
    private void dealWithResult(Data bean) {

        // The total row appears only when something is left to pay, though it shows
        // orderTotalMoney rather than payMoney.
        if (bean.payMoney != null && bean.payMoney.doubleValue() > 0){
            llOrderTotalMoney.setVisibility(View.VISIBLE);
            String str = String.format(getString(R.string.payAmount),bean.orderTotalMoney.toString());
            tvOrderTotalMoney.setText(str);
        }else{
            llOrderTotalMoney.setVisibility(View.GONE);
        }

        // abs() lets a negative reduction count as present. For example, -3 gives 3 > 0, so the
        // row shows "-3" through the payAmount format.
        if (bean.reductionMoney != null && bean.reductionMoney.abs().doubleValue() > 0) {//优惠金额
            llReductionMoney.setVisibility(View.VISIBLE);
            String str = String.format(getString(R.string.payAmount), bean.reductionMoney.toString());
            tvReductionMoney.setText(str);
        } else {
            llReductionMoney.setVisibility(View.GONE);
        }

        // A coupon discount shows in two places, the selected-amount label and the coupon row,
        // hides the "no coupon" label, and also forces the total row visible.
        if (bean.discountMoney != null && bean.discountMoney.abs().doubleValue() > 0) {//优惠券显示
            llOrderTotalMoney.setVisibility(View.VISIBLE);
            String str = String.format(getString(R.string.payAmount), bean.discountMoney.toString());
            tvNoCoupon.setVisibility(View.GONE);
            tvSelectedCouponAmount.setText(str);
            tvSelectedCouponAmount.setVisibility(View.VISIBLE);
            llCouponMoney.setVisibility(View.VISIBLE);
            tvCouponMoney.setText(str);
        } else {
            // With no discount the "no coupon" label comes back, so after a coupon is dropped the
            // user can open the picker from it again.
            tvNoCoupon.setVisibility(View.VISIBLE);
            tvSelectedCouponAmount.setVisibility(View.GONE);
            llCouponMoney.setVisibility(View.GONE);
        }

        // This is the only place orderAmount changes after its initial ZERO. The coupon count is
        // requested only after a successful fee query, so the two loads run one after the other.
        // A missing pay amount shows 0, as the pay button then takes the zero-pay path.
        orderAmount = bean.payMoney;
        tvPayMoney.setText(orderAmount == null ? "0" : orderAmount.toString());
        couponSum();
    }

    /**
     * Only reached from the pay button when orderAmount is positive, so the amount sent here is
     * never null.
     */
    public void alipayPay(){
        Map<String, String> params = new HashMap<>();
        params.put("orderSeq", orderSeq);
        params.put("amount", orderAmount.toString());
        if (!StringUtil.isEmptyOrNull(couponId)) {
            params.put("couponId", couponId);
        }
        OkGo.<String>get(RalvivexURL.alipayPay)
                .params(params)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        swipeRefreshLayout.setRefreshing(true);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.isSuccessful()) {
                            // The Alipay response carries its payment string in data; it is
                            // wrapped in a new Data's payInfo and passed to depositAlipay with the
                            // Alipay type.
                            ResultData bean = GsonUtil.getGson().fromJson(response.body(), ResultData.class);
                            if (bean.isOk() && bean.data != null){
                                Data data = new Data();
                                data.payInfo = bean.data;
                                depositAlipay(data, Config.PAYMENT_ALIPAY);
                            }else{
                                UIToast.showToast(context, bean.message, Config.TOAST_MESSAGE);
                            }
                        }
                    }
                });
    }


    /**
     * 微信支付
     */
    public void weChatPay() {
        // Same parameters as the Alipay request, sent to the WeChat endpoint.
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderSeq", orderSeq);
        params.put("amount", orderAmount.toString() );
        if (!StringUtil.isEmptyOrNull(couponId)) {
            params.put("couponId", couponId);
        }
        OkGo.<String>get(RalvivexURL.weChatPay)
                .params(params)
                .tag(this)
                .execute(new StringCallback() {
                     @Override
                     public void onStart(Request<String, ? extends Request> request) {
                         super.onStart(request);
                         swipeRefreshLayout.setRefreshing(true);
                     }

                     @Override
                     public void onFinish() {
                         super.onFinish();
                         swipeRefreshLayout.setRefreshing(false);
                     }

                     @Override
                     public void onSuccess(Response<String> response) {
                         if (response.isSuccessful()) {
                             Result bean = GsonUtil.getGson().fromJson(response.body(), Result.class);
                             if (bean.isOk() && bean.data != null) {
                                 // Before handing off, the app id returned by the server is stored
                                 // in preferences, and the WeChat pay type and this order number
                                 // are recorded on the App instance.
                                 App.getInstance().getPreUtils().currentAppId.setValue(bean.data.appid);
                                 App.getInstance().setWechatPayType(Config.WECHATPAY_ORDER);
                                 App.getInstance().setOrderSeq(orderSeq);
                                 depositAlipay(bean.data, Config.PAYMENT_WX);
                             } else {
                                 UIToast.showToast(context, bean.message, Config.TOAST_MESSAGE);
                             }
                         }
                     }
                 }

                );

    }

    /**
     * Asks the user to confirm the call; position 1 is the confirm button, and any other button
     * only closes the dialog.
     */
    private void callDialog(final String tel) {
        uiCallDialog = new UIAlertDialog(context, POPConfig.NORMAL_TYPE);
        uiCallDialog.show();
        uiCallDialog.setDialogTitle(getString(R.string.isCall));
        uiCallDialog.setDialogSure(getString(R.string.call));
        uiCallDialog.setOnAlertEventListener(new OnAlertEventListener() {
            @Override
            public void clickEvent(int position) {
                if (position == 1) {//点击确定拨打电话
                    call(tel, false);
                }
            }
        });
    }


    /**
     * Explains a missing permission and offers the app's settings page. The dialog ignores outside
     * touches and swallows the back key, so only its buttons close it.
     */
    private void permissionDialog(String str) {
        uiPermissionDialog = new UIAlertDialog(context, POPConfig.PERMISSION);
        uiPermissionDialog.show();
        uiPermissionDialog.setCanceledOnTouchOutside(false);
        uiPermissionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        uiPermissionDialog.setPermissionMsg(str);
        uiPermissionDialog.setOnAlertEventListener(new OnAlertEventListener() {
            @Override
            public void clickEvent(int position) {
                // Only the OK button (1) opens the app details settings; "No" and the close (24)
                // do nothing. The reference is cleared only when startActivity did not throw.
                if (position != 1) return;
                try {
                    startActivity(getAppDetailSettingIntent(context));
                    uiPermissionDialog = null;
                } catch (Exception e) {
                    AbLogUtil.d(MainActivity.class.getName() + " toSetting error : " + e.getMessage());
                }
            }
        });
    }

    private void call(String phone, boolean isNewTask) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still places the call
        // there.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        if (isNewTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
        // Clears the reference to the call dialog once the dial intent has been started.
        uiCallDialog = null;
    }

    @Override
    public void paySuccess(Data data) {
        super.paySuccess(data);
        UIToast.showToast(context, null, Config.TOAST_PAY);
        // The success toast shows for 2000 ms before the success screen opens with the same order
        // number. App.getInstance().clear() runs after that start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = IIntent.getInstance();
                intent.setClass(context, OrderPaySuccessActivity.class);
                intent.putExtra("orderSeq",orderSeq);
                startActivity(intent);
                App.getInstance().clear();
            }
        }, 2000);
    }

    @Override
    public void payFalure(Data data) {
        // Any failure, whether from the zero-pay request here or from the base class, shows the
        // same retry dialog.
        super.payFalure(data);
        errorDialog();
    }

    private void errorDialog(){
        final UIAlertDialog dialog = new UIAlertDialog(context, POPConfig.VOICE_CODE);
        dialog.show();
        dialog.setVoiceTitle(getString(R.string.payFailed));
        dialog.setVoiceMsg(getString(R.string.rePay));
        dialog.setVoiceIKonw(getString(R.string.sure));
        dialog.setOnAlertEventListener(new OnAlertEventListener() {
            @Override
            public void clickEvent(int position) {
                // Only the NORMAL_POP_MESSAGE event closes the dialog; other positions leave it
                // open.
                if (position == MessageId.NORMAL_POP_MESSAGE){
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every request in this activity is tagged with this, so this call stops their callbacks
        // from touching views after the activity is gone.
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves couponId and the displayed amounts as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case MessageId.SELECT_COUPON:
                    // A result without couponId clears the choice. The fee query then runs without
                    // a coupon, and its success re-fetches the coupon count.
                    if (data.hasExtra("couponId")){
                        couponId =  data.getExtras().getString("couponId");
                    } else {
                        couponId = "";
                    }
                    //查询订单的费用
                    rideMoneyManualInfo();
                    break;
                default:
                    break;
            }
        }
    }
}
