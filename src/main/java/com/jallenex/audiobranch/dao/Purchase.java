package com.jallenex.audiobranch.dao;

import org.litepal.crud.LitePalSupport;

/**
 * @desc: 谷歌内购实体
 */
public class Purchase extends LitePalSupport {
    /**
     * Boxed, so it stays null until set, while state is a primitive int that defaults to 0.
     */
    private Integer id;
    private String orderId;
    private String packageName;
    private String productId;
    private String purchaseToken;
    private String obfuscatedProfileId;
    /**
     * Stored as given; no value is checked here.
     */
    private int state;

    public Integer getId() {
        return id;
    }

    public Purchase setId(Integer id) {
        this.id = id;
        return this;
    }

    public Purchase setOrderId(String id) {
        this.orderId = id;
        return this;
    }

    public String getOrderId() {
        return orderId;
    }

    public Purchase setPackageName(String name) {
        this.packageName = name;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public Purchase setProductId(String id) {
        this.productId = id;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public Purchase setState(int state) {
        this.state = state;
        return this;
    }

    public int getState() {
        return state;
    }

    public Purchase setPurchaseToken(String token) {
        purchaseToken = token;
        return this;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public Purchase setObfuscatedProfileId(String id) {
        obfuscatedProfileId = id;
        return this;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
