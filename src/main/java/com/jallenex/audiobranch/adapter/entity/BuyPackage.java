/*
 * Has no constructor or setters for its scalar fields, so Gson fills them by reflection from keys
 * matching the field names; renaming a field leaves it at 0 or null.
 */
package com.jallenex.audiobranch.adapter.entity;

import java.util.List;

/**
 * 购买套餐，由 getPayPrice 返回的 thePrices 经 Gson 解析；价格单位为分
 */
public class BuyPackage {
    private int id;
    private String name;
    private int initialPrice;
    private int discountPrice;
    private List<SubPayPrice> subPayPrices;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getInitialPrice() {
        return initialPrice;
    }

    public int getDiscountPrice() {
        return discountPrice;
    }

    public List<SubPayPrice> getSubPayPrices() {
        return subPayPrices;
    }

    public void setSubPayPrices(List<SubPayPrice> subPayPrices) {
        this.subPayPrices = subPayPrices;
    }
}
