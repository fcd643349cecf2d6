/*
 * Holds the server endpoint addresses the app requests, each built by appending a fixed path
 * segment to one base address. The base is read once from the system property ralvivex.baseurl,
 * with a built-in default used when that property is unset. Every field is static and assigned
 * during class initialization, so each endpoint string is fixed as soon as the class first loads.
 * Screens such as the search activity pass these strings straight to the HTTP client as request
 * URLs.
 */
package com.telnerex.ralvivex;

/**
 * The class declares no methods and carries no state beyond these strings, so it is used only
 * through its static members.
 */
public class RalvivexURL {

    /**
     * Public and not final, but reassigning BASEURL after the class has loaded changes only this
     * field, because every endpoint below was already concatenated from the old value during
     * static initialization. The system property therefore has to be set before the first access
     * to this class.
     */
    public static String BASEURL = System.getProperty("ralvivex.baseurl", "https://rental.example:8443/rental-app/api/");

    // >>登陆页面
    // 获取启动页图片及广告
    public static String startupPicture = BASEURL + "startupPicture";
    // 获取车型、租骑价格(公用)
    public static String vehicleModelList = BASEURL + "vehicleModelList";
    // 智能锁说明链接(公用)
    public static String infrastructureList = BASEURL + "infrastructureList";
    // 网点链接(公用)
    public static String shopNetList = BASEURL + "shopNetList";

    // 联系客服
    public static String contactCustomer = BASEURL + "contactCustomer";
    // 车辆故障类型列表
    public static String vehicleFaultList = BASEURL + "vehicleFaultList";
    // 保存用户上报的故障相关信息
    public static String addFaultInfo = BASEURL + "addFaultInfo";
    // 开锁失败上传故障信息
    public static String addUnlockFaultInfo = BASEURL + "addUnlockFaultInfo";

    // 登陆接口
    public static String ralvivexLogin = BASEURL + "ralvivexLogin";
    // 修改手机号-获取验证码
    public static String personalInfoGetVCode = BASEURL + "personalInfoGetVCode";
    // 检测当前手机号是否绑卡
    public static String checkRalvivexPerson = BASEURL + "checkRalvivexPerson";

    // >>我的页面
    // 获取个人信息
    public static String personalInfoDetail = BASEURL + "personalInfoDetail";
    // 验证开锁
    public static String scanUnlockCheck = BASEURL + "scanUnlockCheck";
    // 创建订单、开锁
    public static String scanUnlockOrder = BASEURL + "scanUnlockOrder";
    // 骑行说明链接
    public static String rideMoneyManualInfo = BASEURL + "rideMoneyManualInfo";
    // 优惠券明细
    public static String couponInfo = BASEURL + "couponInfo";
    // 微信充值
    public static String weChatPay = BASEURL + "weChatPay";
    // 支付宝充值
    public static String alipayPay = BASEURL + "alipayPay";
    // 获取用户URL借口
    public static String sidePageInit = BASEURL + "sidePageInit";
    // 获取新人有礼等分享图片
    public static String uploadImage = BASEURL + "uploadImage";
    // 修改意见反馈
    public static String suggestionInfo = BASEURL + "suggestionInfo";
    // 获取用户信息
    public static String ralvivexUserinfo = BASEURL + "ralvivexUserinfo";
    // 获取用户消息
    public static String userMessageInfo = BASEURL + "userMessageInfo";
    // 保存昵称至用户信息
    public static String personalInfoNickName = BASEURL + "personalInfoNickName";
    // 保存实名信息
    public static String personalInfo = BASEURL + "personalInfo";
    // 校验身份证号
    public static String personalInfoCheckPassport = BASEURL + "personalInfoCheckPassport";
    // 微信支付押金
    public static String weChatPayDeposit = BASEURL + "weChatPayDeposit";
    // 支付宝支付押金
    public static String alipayPayDeposit = BASEURL + "alipayPayDeposit";
    // 退押金申请
    public static String returnDepositApply = BASEURL + "returnDepositApply";
    // 退押金新账-申请
    public static String returnDepositNewAccountApply = BASEURL + "returnDepositNewAccountApply";
    // 修改手机号-保存新的手机号
    public static String personalInfoTel = BASEURL + "personalInfoTel";

    // >>骑车页面
    // 还车
    public static String returnBicycle = BASEURL + "returnBicycle";
    // 获取未完成的订单信息
    public static String unEndOrderInfo = BASEURL + "unEndOrderInfo";
    // 获取当前已骑公里数及费用
    public static String realRideInfo = BASEURL + "realRideInfo";

    // >>账单页面
    // 获取骑行记录(有分页)
    public static String ridingRecordInit = BASEURL + "ridingRecordInit";
    // 查询骑行记录详情
    public static String ridingRecordDetail = BASEURL + "ridingRecordDetail";

    // >>网点搜索页面
    // 搜索网点信息
    public static String screenSite = BASEURL + "screenSite";
    // 网点详情
    public static String shopDetail = BASEURL + "shopDetail";

    // 验证骑行条件
    public static String authorityCheck = BASEURL + "authorityCheck";
    // 历史锁车使用情况
    public static String lockHistoryInfo = BASEURL + "lockHistoryInfo";
    // 退出系统
    public static String ralvivexLogout = BASEURL + "ralvivexLogout";
    // 查询车辆使用说明
    public static String manual = BASEURL + "manual";
    // 检测app是否有升级
    public static String upgrade = BASEURL + "upgrade";
    // 获取活动图标信息
    public static String activityIconInfo = BASEURL + "activityIconInfo";
    // 零费用订单结算
    public static String zeroPay = BASEURL + "zeroPay";
    // 获取BicycleSeq值
    public static String getBicycleSeq = BASEURL + "getBicycleSeq";
    // 优惠券个数
    public static String couponSum = BASEURL + "couponSum";
    // 锁车前锁状态查询
    public static String lockStatus = BASEURL + "lockStatus";
}
