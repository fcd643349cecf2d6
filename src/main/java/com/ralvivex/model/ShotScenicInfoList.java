/*
 * Response envelope whose data is a ShopScenicInfo; isOk is its only code check.
 */
package com.ralvivex.model;

import java.io.Serializable;

public class ShotScenicInfoList implements Serializable{
	public String code;
	public ShopScenicInfo data;
	public String message;
	public boolean isOk() {
		return code.equals("0");
	}
}
