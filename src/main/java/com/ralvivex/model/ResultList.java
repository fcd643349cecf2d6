/*
 * Response envelope whose data is a list of Data, with only the isOk and reLogin checks.
 */
package com.ralvivex.model;

import java.io.Serializable;
import java.util.List;

public class ResultList implements Serializable{
	public String code;
	public List<Data> data;
	public String message;
	public boolean isOk() {
		return code.equals("0");
	}
	public boolean reLogin(){
		return code.equals("99");
	}
}
