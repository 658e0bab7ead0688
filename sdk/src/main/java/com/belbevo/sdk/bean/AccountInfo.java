/*
 * One converted account in the local account history. Name, password and type are fixed at
 * construction; only the phone can change later.
 */
package com.belbevo.sdk.bean;

/**
 * 转换得到的账号 (本地账号历史的一条).
 */
public class AccountInfo {
    private final String name;
    private final String psw;
    /**
     * The only mutable field, updated through setPhone.
     */
    private String phone;
    private final int type;

    public AccountInfo(String name, String psw, String phone, int type) {
        this.name = name;
        this.psw = psw;
        this.phone = phone;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getPsw() {
        return psw;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getType() {
        return type;
    }
}
