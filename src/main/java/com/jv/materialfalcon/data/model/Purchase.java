/*
 * Holds one purchase record: a product id, its data string and signature, each kept exactly as
 * passed in. The five public product id strings share one prefix and differ only in the final
 * digit.
 */
package com.jv.materialfalcon.data.model;

import io.realm.annotations.Required;

public class Purchase {
    public static String productId1 = "falcon.account.1";
    public static String productId2 = "falcon.account.2";
    public static String productId3 = "falcon.account.3";
    public static String productId4 = "falcon.account.4";
    public static String productId5 = "falcon.account.5";

    @Required
    private String productId;

    @Required
    private String data;

    @Required
    private String signature;

    /**
     * Values are stored without checks, so nulls or empty strings are accepted here.
     */
    public Purchase(String productId, String data, String signature) {
        this.productId = productId;
        this.data = data;
        this.signature = signature;
    }

    public String getData() {
        return data;
    }

    public String getProductId() {
        return productId;
    }

    public String getSignature() {
        return signature;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
