/*
 * One order entry of Data.orderInfoList. realPayAmount starts at BigDecimal.ZERO, and orderStatus
 * reads 0 when unset, which lies outside its documented values.
 */
package com.ralvivex.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class OrderInfoList implements Serializable{

	/**
	 * 对应订单
	 */
	public String orderSeq;
	// 会员管理
	public String membershipId;
	public String memberName;
	public BigDecimal realPayAmount = BigDecimal.ZERO;
	/**
	 * 订单生成时间
	 */
	public String rentTime;
	public String rentShopId;
	public String rentShopName;
	public String returnShopName;
	/**
	 * 2:进行中 3:待支付 4:已支付
	 */
	public int orderStatus;
	public String bicycleId;
	/**
	 * 骑行距离，当订单结束后会有
	 */
	public String rideDistance;
	public String returnTime;
	public String bicycleModelName;
}
