/*
 * Holds shared constants: two numeric-string codes and ten int message or request codes, the ints
 * all distinct and spanning 0x03ef to 0x03f8 (1007 to 1016 decimal).
 */
package com.ralvivex.utils;

public class MessageId {
	
	/**
	 * These codes are strings, so compare them with equals, not ==.
	 */
	public static final String CODE_MSG = "1";
	
	public static final String CODE_VOICE = "2";
	
	// 下载完成的更新
	public static final int LOADVERSION_LOADING = 0x03f3;
	// 更新进度条
	public static final int LOADVERSION_LOADING_END = 0x03f4;
	//动态权限获取的标识符号
	public static final int BASIC_PERMISSION_REQUEST_CODE = 0x03ef;
	//刷新列表
	public static final int RESULT_REFRESH = 0x03f0;
	//选择优惠券返回数据
	public static final int SELECT_COUPON = 0x03f1;
	//注册蓝牙消息
	public static final int REGISITER_BLUEEOOTH = 0x03f2;
	//跳转到个人中心
	public static final int TO_USERINFO = 0x03f5;
	//跳转到押金充值
	public static final int TO_DESPOSIT = 0x03f6;
	//普通弹窗 不做任何处理
	public static final int DO_NOTHING = 0x03f7;
	//普通弹窗消息
	public static final int NORMAL_POP_MESSAGE = 0x03f8;
}
