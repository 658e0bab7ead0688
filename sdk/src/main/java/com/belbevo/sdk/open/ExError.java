/*
 * Immutable pair of a numeric error code and a message; ErrorDialog shows the message to the user.
 */
package com.belbevo.sdk.open;

/**
 * 接口错误: 错误码和错误信息
 */
public class ExError {
    private final int code;
    private final String msg;

    public ExError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
