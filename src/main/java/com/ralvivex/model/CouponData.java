/*
 * One coupon entry in Data.couponInfoList. faceValue starts at BigDecimal.ZERO, while every String
 * field stays null until it is set.
 */
package com.ralvivex.model;

import java.math.BigDecimal;

public class CouponData {
    public BigDecimal faceValue = BigDecimal.ZERO;  // 券面值
    public String  couponId;  //券ID
    public String  expirationTime;  //券过期时间
    public String  usableRange;   //券可使用余额
    public String  couponName;  //券名称
    public int     couponInfoSize;  //行数
    public String depositeStatus;   //多余优惠码规格的原因
    public String depositeStatusNumber;  //多余后，剩余数字
    public String activityName;
}
