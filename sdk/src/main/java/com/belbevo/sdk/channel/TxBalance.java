/*
 * Holds an account balance as a string, exactly as given to the constructor, with no parsing.
 */
package com.belbevo.sdk.channel;

/**
 * 该类是sdk获得账号的余额的返回类
 */
public class TxBalance {
    private String balance;// 账户余额

    /**
     * 构造方法
     *
     * @param balance 账户余额
     */
    public TxBalance(String balance) {
        this.balance = balance;
    }

    public String getBalance() {
        return balance;
    }

    @Override
    public String toString() {
        return "TxBalance{" +
                "balance='" + balance + '\'' +
                '}';
    }
}
