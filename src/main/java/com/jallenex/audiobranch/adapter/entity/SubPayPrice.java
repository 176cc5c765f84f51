/*
 * Single-field holder whose priceDesc comes from JSON or the setter.
 */
package com.jallenex.audiobranch.adapter.entity;

/**
 * 套餐下的价格说明
 */
public class SubPayPrice {
    private String priceDesc;

    public String getPriceDesc() {
        return priceDesc;
    }

    public void setPriceDesc(String priceDesc) {
        this.priceDesc = priceDesc;
    }
}
