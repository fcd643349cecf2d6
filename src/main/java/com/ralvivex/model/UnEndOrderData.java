/*
 * Has the same shape as Result but offers only the isOk and reLogin checks.
 */
package com.ralvivex.model;

import java.io.Serializable;

public class UnEndOrderData implements Serializable{
	public String code;
	public Data data;
	public String message;
	public boolean isOk() {
		return code.equals("0");
	}
	public boolean reLogin(){
		return code.equals("99");
	}
}
