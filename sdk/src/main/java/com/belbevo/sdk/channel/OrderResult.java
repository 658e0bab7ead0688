/*
 * Carries an order query result, a status code plus a message, and answers two questions about it:
 * whether the order was paid and whether to query again.
 */
package com.belbevo.sdk.channel;

/**
 * 该类为sdk中传给CP的订单详情。
 */
public class OrderResult {
    /**
     * 没有此订单
     */
    public static final int RESULT_CODE_NOT_EXITS = 0;
    /**
     * 等待结果
     */
    public static final int RESULT_CODE_WAITING = 1;
    /**
     * 成功结果
     */
    public static final int RESULT_CODE_SUCCESS = 2;
    /**
     * 失败结果
     */
    public static final int RESULT_CODE_FAIL = 3;

    private int resultCode = RESULT_CODE_FAIL;
    private String msg;

    /**
     * 构造方法
     *
     * @param resultCode 结果码
     * @param msg 返回结果
     */
    public OrderResult(int resultCode, String msg) {
        this.resultCode = resultCode;
        this.msg = msg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        // Omits msg and prints only the status code.
        return "OrderResult{" +
                "status=" + resultCode +
                '}';
    }

    /**
     * 是否支付成功
     *
     * @return 是否支付成功
     */
    public boolean isPaymentSuccess() {
        return resultCode == RESULT_CODE_SUCCESS;
    }

    /**
     * 是否重试
     *
     * @return 是否重试
     */
    public boolean needRetry() {
        // Returns true for waiting, failure and any unrecognized code; it returns false when the
        // order does not exist (0) or has succeeded (2), so a code of 1 or 3 asks for another
        // query.
        return resultCode != RESULT_CODE_NOT_EXITS && resultCode != RESULT_CODE_SUCCESS;
    }
}
