/*
 * Read-only holder filled by Gson, which matches JSON keys to these field names.
 */
package com.jallenex.audiobranch.adapter.entity;

/**
 * 支付方式，由 getPayPrice 返回的 theWays 经 Gson 解析；name 含“微信”或“支付宝”
 */
public class PayWays {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
