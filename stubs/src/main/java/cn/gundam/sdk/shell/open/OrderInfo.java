// Stand-in of the UC game SDK: an order as reported in pay events, made from the pay params.
package cn.gundam.sdk.shell.open;

public class OrderInfo {
    private final String orderId;
    private final String orderAmount;
    private final String accountId;

    public OrderInfo(String orderId, String orderAmount, String accountId) {
        this.orderId = orderId;
        this.orderAmount = orderAmount;
        this.accountId = accountId;
    }

    @Override
    public String toString() {
        return "OrderInfo{orderId=" + orderId + ", amount=" + orderAmount + ", accountId=" + accountId + "}";
    }
}
