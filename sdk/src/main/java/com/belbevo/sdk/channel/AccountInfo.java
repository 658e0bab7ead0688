/*
 * A mutable Serializable record of uid, account, password, birthday and a list index; the fixed
 * serialVersionUID keeps serialized copies readable after compatible changes.
 */
package com.belbevo.sdk.channel;

import java.io.Serializable;

/**
 * CP测试登录界面的账号
 */
public class AccountInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Can only be written, through setIndex; only toString reads it back.
     */
    private int index;
    private String uid;
    private String account;
    private String psw;
    private String birthday;

    public void setIndex(int index) {
        this.index = index;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    @Override
    public String toString() {
        // Renders all five fields in declaration order.
        return "AccountInfo{" +
                "index=" + index +
                ", uid='" + uid + '\'' +
                ", account='" + account + '\'' +
                ", psw='" + psw + '\'' +
                ", birthday='" + birthday + '\'' +
                '}';
    }
}
