/*
 * Holds process-wide mutable state in public static fields that other classes read and write
 * directly, with no locking. Only config starts non-null and userOverTimes starts at 0; the rest
 * stay null until assigned. Nothing here is persisted, so every value resets when the process
 * restarts.
 */
package com.jallenex.audiobranch;

import com.jallenex.audiobranch.adapter.entity.BuyPackage;
import com.jallenex.audiobranch.adapter.entity.ConfigModle;
import com.jallenex.audiobranch.adapter.entity.PayWays;
import com.jallenex.audiobranch.adapter.entity.UserInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.List;

/**
 * 全局常量及运行时缓存
 */
public class Constants {
    /**
     * 当前登录用户，未登录为 null
     */
    public static UserInfo loginUser;
    /**
     * 服务器基础配置，请求成功前使用默认值
     */
    public static ConfigModle config = new ConfigModle();
    /**
     * 版本号缓存（AppDevice.getVersion）
     */
    public static String version;
    /**
     * 时长包列表（BuyCoinActivity）
     */
    public static List<BuyPackage> packageList;
    /**
     * 会员套餐列表（BuyVipActivity）
     */
    public static List<BuyPackage> comboList;
    /**
     * 支付方式列表及当前选中的方式
     */
    public static List<PayWays> waysList;
    public static PayWays checkedWays;
    /**
     * 微信 API，首次使用时创建
     */
    public static IWXAPI wx_api;
    /**
     * 最近一次微信支付的订单号
     */
    public static String WX_Order_NO;
    /**
     * 剩余时长（秒）不大于该值时视为用完
     */
    public static int userOverTimes = 0;
}
