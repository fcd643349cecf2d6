package com.ralvivex.utils;

/**
 * 参数配置类
 * 
 * 
 */
public class Config {
	public static final String BAIDUPUSH_APP_ID = "YOUR_BAIDU_PUSH_APP_ID";
	
	//微信sdk id
	public final static String APP_ID = "YOUR_WECHAT_APP_ID";
	
	/**
	 * Pairs with FILTER_RESET (0x06) in the coupon filter, so the two values must stay different.
	 */
	public static final int FILTER_CONFIRM = 0x07;

	/**
	 * 0x0D is also H5_RALVIVEX_HELP. Values are unique only within their own group, so compare a
	 * code only with codes of the same group.
	 */
	public static final int TOAST_RESET_SUCCESS = 0x0C;

	public static final int TOAST_RETURN_SUCCESS = 0x0D;

	// 几小时单车都通用
	public static final String UNIT_HOUR = "UNIT_HOUR";

	// A8充值
	public static final int PAYMENT_WX = 0x13;
	// A8充值
	public static final int PAYMENT_ALIPAY = 0x14;

	// 扫一扫请求码
	public static final int SCAN_RESULT = 0x15;
	public static final int SCAN_NORMAL = 0x16;
	public static final int SCAN_UNLOCK  = 0x17;
	
	public static final int DIALOG_DISMISS = 0x18;
	
	/**
	 * Kept apart from PAYMENT_WX and PAYMENT_ALIPAY (0x13, 0x14).
	 */
	public static final int WECHATPAY_ORDER = 0x19;
	public static final int WECHATPAY_DESPOSIT = 0x1A;
	
	public static final int LOGINTYPE_TO_NAV = 0x1C;
	
	public static final int SHARE_WX_TIME_LINE = 0x1D;
	public static final int SHARE_WX = 0x1E;
	public static final int SHARE_SINA = 0x1F;
	
	public static final String SHARE_TITLE = "我在EZbike完成了一次骑行";
	public static final String SHARE_DESC = "让每一次骑行都融入风景，让每一处风景都遇上骑行";
	
	
	/***** H5页面加载链接 ****begin***********/
	public static final int H5_RALVIVEX_HELP = 0x0d;
	public static final int H5_NORMAL_PROBLEM = 0x0e;
	public static final int H5_ACTION_CENTER = 0x0f;
	public static final int H5_VIP_RULES = 0x10;
	public static final int H5_REGISTER_AGREE  = 0x11; //注册同意使用协议
	public static final int H5_SCAN_HELP = 0x12;
	
	/***** H5页面加载链接 ****end***********/
	
	/**** 单车帮助对话框   * begin****/
	
	public static final int HELP_UNLOCKED = 0x02; //已经开锁页面
	/**
	 * HELP_UNLOCKED and HELP_FAULT share 0x02 and 0x03 with UI_ACTION_SHEET_2 and
	 * UI_ACTION_SHEET_3.
	 */
	public static final int HELP_FAULT = 0x03; //单车故障页面
	public static final int HELP_CONTACT = 0x04; //联系客服收货
	public static final int HELP_QUESTION = 0x05; //问题
	
	/**** 单车帮助对话框   * end****/
	
	/***** 优惠券筛选   ****begin***********/
	public static final int FILTER_RESET = 0x06;

	/***** 优惠券筛选   ****end***********/
	/**** 签到日历提示语   * begin****/
	public static final int TOAST_SUBMNIT = 0x09;
	public static final int TOAST_MESSAGE = 0X0A;
	public static final int TOAST_PAY = 0X0B;
	/**
	 * TOAST_CHANGE (0x08) starts the 0x08–0x0B run. 0x0B is also UI_SHEET_DIALOG_DIMISS.
	 */
	public static final int TOAST_CHANGE = 0X08;
	/**** 签到日历提示语   * end****/

	/***** UI   ****begin***********/
	public static final int UI_ACTION_SHEET_1 = 0X01;
	public static final int UI_ACTION_SHEET_2 = 0X02;
	public static final int UI_ACTION_SHEET_3 = 0X03;
	public static final int UI_SHEET_DIALOG_DIMISS = 0X0B;

	/***** UI   ****end***********/
	
}
