/*
 * Shared payload type that Result, UnEndOrderData, ResultList, ShopScenicInfo and ClusterBean
 * carry. One class holds fields for payment, orders, members, coupons, rides, shops and faults,
 * and each response fills only the ones it uses. Most quantities, such as speeds, distances and
 * coordinates, are Strings, so they must be parsed before any arithmetic. Money fields are
 * BigDecimal and start at zero. Nested lists hold CouponData, InfrastructureData and OrderInfoList
 * entries, and appversion holds an UpData.
 */
package com.ralvivex.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class Data implements Serializable {

	public String picturePath;
	public String sign;
	public String partnerid;// 商家号
	public String noncestr;
	public String timestamp;// 获取当前时间
	public String prepayid;// 微信统一支付接口返回的预支付交易会话ID
	public String name;
	public String regionName;
	/**
	 * The bicycle serial and its lock serial are kept apart from the plain lockSeq below.
	 */
	public String bicycleSeq;
	public String bicycleLockSeq;
	public String shopType;
	public String regionId;
	/**
	 * Same name and type as DBData.orderSeq and OrderInfoList.orderSeq.
	 */
	public String orderSeq;

	/**
	 * Being an int, this reads as 0 when no value was set.
	 */
	public int orderStatus;
	public String authId;

	// 会员管理
	public String membershipId;
	public String rentTime;
	public String returnTime;
	/**
	 * 0企业会员 1为普通用户
	 */
	public int type;
	/**
	 * A String here, unlike the int primary key in DBData.id.
	 */
	public String id;
	public String tel;
	public String mobilePhone;
	public String memberName;
	public String description;

	public String payInfo;
	public String rentShopId;
	public String rentShopName;
	public String returnShopId;
	public String returnShopName;

	public String messageTitle;
	public String createTime;
	public String messageContent;
	public String nickName;
	public String  bicycleModelId;
	public String bicycleModelName;
	public String itemValue;
	public String itemName;
	public String itemUnit;
	public String title;
	public String iconUrl;
	public String activityUrl;
	/**
	 * Each entry carries faceValue as a BigDecimal, whereas the faceValue field below is a String.
	 */
	public List<CouponData> couponInfoList;
	//具体的值在履约那张表内，
	public String depositeStatus;
	/**
	 * Same pair of fields as in CouponData.
	 */
	public String depositeStatusNumber;
	public String bicycleId;

	public String appid;

	public String loginName;
	public String password;
	public String registerType;
	public String lockSeq;
	public String lockToken;

	public String picUrl;

	/**
	 * All four amounts start at BigDecimal.ZERO, so an unset amount reads as 0 rather than null
	 * and can go straight into add or compareTo.
	 */
	public BigDecimal payMoney = BigDecimal.ZERO;//资金账户余额
	public BigDecimal reductionMoney = BigDecimal.ZERO;//折扣
	public BigDecimal discountMoney = BigDecimal.ZERO;//活动立减
	public BigDecimal realPayAmount = BigDecimal.ZERO; // 应付金额

	/**
	 * These are Strings, unlike the BigDecimal faceValue in CouponData, and need parsing before
	 * any comparison or sum.
	 */
	public String faceValue;
	public String expirationTime;
	public String usableRange;
	/**
	 * 总金额 单位:元
	 */
	public BigDecimal orderTotalMoney = BigDecimal.ZERO;

	/**
	 *  0无活动1高温补贴
	 */
	public String itemType;

	/**
	 * 是否需要升级若需要升级 0-不需要 1 需要  2  则需要更新 并且上次的版本不对
	 */
	public String needUpdate;

	/**
	 * Nested version info whose fields are all Strings.
	 */
	public  UpData appversion;
	public String rampDistance;

	/**
	 * 1:需要交押金,2:不需要交押金
	 */
	public String freeDeposit;

	/**
	 * 优惠券中使用数量
	 */
	public int CouponSum=0;

	/**
	 *  优惠券中的行数
	 */
	public int couponInfoSize=0;
	/**
	 * 0,锁车点 1，开锁点，
	 */
	public int lockStatus=1;

	/**
	 * Like needUpdate and freeDeposit, this is a String flag, so compare it as text.
	 */
	public String showTutorials;
	public String expireTime;        //优惠券过期时间
	public String couponId;

	/**
	 * 共享单车Sessionkey
	 */
	public String sessionKey;

	/**
	 * 密钥
	 */
	public String privateKey;
	/**
	 *半径内的网点列表
	 */
	public List<InfrastructureData> shopInfrastructureList;
	/**
	 * Mirrors the fields of InfrastructureData, so one shop item can be held flat on this object.
	 */
	public String infrastructureName;
	public String infrastructureId;

	/**
	 * 能看到的自行车型
	 */
	public List<InfrastructureData> shopVehicleModelList;
	/**
	 * 获得个活动urL
	 */
	public String bannerUrl;
	/**
	 * 当前行驶速度
	 */
	public String currentSpeed;
	/**
	 * 行驶距离,
	 */
	public String rideDistance;
	/**
	 * 行驶纬度
	 */
	public String latitude;
	/**
	 * 行驶经度
	 */
	public String longitude;
	/**
	 * 行驶海拔高度
	 */
	public String high;
	/**
	 * 骑行轨迹，例如：(经度，纬度;经度，纬度;经度，纬度;经度，纬度)
	 */
	public String trajectory;

	/**
	 * List of OrderInfoList entries; each entry has its own int orderStatus and BigDecimal
	 * realPayAmount.
	 */
	public List<OrderInfoList> orderInfoList;

	/**
	 * 优惠券的总面值
	 */
	public BigDecimal couponAmount = BigDecimal.ZERO;
	/**
	 * 可优惠的总面值
	 */
	public BigDecimal derateAmount = BigDecimal.ZERO;
	/**
	 * 优惠后的应付金额
	 */
	public BigDecimal payAmount = BigDecimal.ZERO;

	/**
	 * 活动的标题
	 */
	public String activityTypeName;
	public String activityTypeId;
	/**
	 * A String like rideDistance, not a number.
	 */
	public String distance;

	public String carbonEmission;//碳排放
	public String calorie;//卡路里
	public String hoursPrice;//时价
	/**
	 * 蓝牙名称
	 */
	public String bluetoothName;
	/**
	 * 骑行时长
	 */
	public String rideTime;

	/**
	 * Kept as a String alongside rideTime.
	 */
	public String startTime;
	/**
	 * 平均速度
	 */
	public String averageSpeed;
	/**
	 * 最高速度
	 */
	public String maxSpeed;

	/**
	 * 1:有未完成订单,2:无未完成订单
	 */
	public String hasOderFlag;
	/**
	 * 故障类型
	 */
	public String faultTypeName;
	/**
	 * VehicleAdapter copies this id and faultTypeName into each VehickeFailureModel it builds.
	 */
	public String faultTypeId;

}
