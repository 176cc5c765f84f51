/*
 * Turns a prepay id into a PayReq for the WeChat SDK. It fills the fixed app fields, adds a fresh
 * nonce and a timestamp, and then signs all six fields.
 */
package com.jallenex.audiobranch.pay;

import com.jallenex.audiobranch.utils.MD5;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 微信支付请求
 */
public class WchatPay {
    private static final String APP_ID = "YOUR_WX_APP_ID";
    private static final String PARTNER_ID = "YOUR_WX_PARTNER_ID";
    private static final String API_KEY = "YOUR_WX_API_KEY";

    /**
     * 由预支付单号生成 PayReq（参数按 key 排序后 MD5 签名）
     */
    public static PayReq InitPayReq(String prepayid) {
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = PARTNER_ID;
        req.prepayId = prepayid;
        req.packageValue = "Sign=WXPay";
        // A dashless random UUID gives a 32-character hex nonce, so every call produces a
        // different signature.
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        // Seconds since the epoch, not milliseconds.
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

        // The TreeMap keeps the keys in ascending order: appid, noncestr, package, partnerid,
        // prepayid, timestamp. The signed string follows that order, and these lower-case key
        // names differ from the camel-case PayReq fields.
        Map<String, String> params = new TreeMap<>();
        params.put("appid", req.appId);
        params.put("noncestr", req.nonceStr);
        params.put("package", req.packageValue);
        params.put("partnerid", req.partnerId);
        params.put("prepayid", req.prepayId);
        params.put("timestamp", req.timeStamp);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        // The key comes last, after the trailing '&' left by the loop, as in
        // appid=A&...&timestamp=T&key=K. The lowercase MD5 hex is then upper-cased.
        sb.append("key=").append(API_KEY);
        req.sign = MD5.md5(sb.toString()).toUpperCase();
        return req;
    }
}
