/*
 * Response envelope with a string code, a single Data payload and a message. Each check compares
 * code to one fixed string, so at most one of them is true. Each check calls code.equals, so code
 * must be set first.
 */
package com.ralvivex.model;

import java.io.Serializable;

public  class Result implements Serializable {
	public String code;
	public Data data;
	public String message;
	public boolean isOk() {
		return code.equals("0");
	}
	public boolean accountError() {
		return code.equals("-3");
	}
	public boolean haseUnEndOrder() {
		return code.equals("-4");
	}
	public boolean noUsed() {
		return code.equals("-5");
	}
	public boolean authCheckError() {
		//资金验证账户少于0元
		return code.equals("-6");
	}
	public boolean unDesposit() {
		//免押金
		return code.equals("-7");
	}
	public boolean reLogin() {
		//登录
		return code.equals("99");
	}
}
