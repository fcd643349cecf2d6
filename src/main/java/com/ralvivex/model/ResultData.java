/*
 * Response envelope whose data is a raw String rather than a Data, checked by code.
 */
package com.ralvivex.model;

import java.io.Serializable;

public class ResultData implements Serializable{
	public String code;
	public String data;
	public String message;

	public boolean isOk() {
		return code.equals("0");
	}
	public boolean reLogin(){
		return code.equals("99");
	}

	public boolean dateInvalid() {
		return code.equals("1");
	}
}
