/*
 * Integer codes passed to UIAlertDialog to choose which layout section it binds and shows.
 */
package com.widget.dialog;

public class POPConfig {

	public static final int  NORMAL_TYPE = 0;
	public static final int  PERMISSION = 1;
	public static final int  LOADVERSUIB = 2;
	public static final int  VERSION = 3;
	public static final int  SCAN_POP = 4;
	public static final int  VOICE_CODE = 5;
	public static final int  REFUND_DESPOSIT = 6;
}
