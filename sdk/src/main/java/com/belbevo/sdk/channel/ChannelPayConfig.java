/*
 * Mutable holder for one payment's parameters, filled through setters before a pay call; the pay
 * test shows the same object coming back with sdkOrder set from the server's order.
 */
package com.belbevo.sdk.channel;

/**
 * 支付参数, sdkOrder 由服务端下单得到
 */
public class ChannelPayConfig {
    private String serverId;
    private String productName;
    /**
     * Price is kept as text and passed on as given; the pay test's "6" reaches UC unchanged as the
     * amount.
     */
    private String price;
    private String sdkOrder;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSdkOrder() {
        return sdkOrder;
    }

    public void setSdkOrder(String sdkOrder) {
        this.sdkOrder = sdkOrder;
    }
}
