/*
 * Holds one conversion reply from the server: user id, username, package name, convert token and
 * cache key. It is Serializable, so it can travel in an Intent or a Bundle. Only the username can
 * change after construction.
 */
package com.belbevo.sdk.bean;

import java.io.Serializable;

/**
 * 服务器的转换结果.
 */
public class ConvertData implements Serializable {
    private final String userId;
    private String username;
    private final String packageName;
    /**
     * Filled from the convert_token reply field by AccountApi.
     */
    private final String convertToken;
    private final String cacheKey;

    public ConvertData(String userId, String username, String packageName, String convertToken, String cacheKey) {
        this.userId = userId;
        this.username = username;
        this.packageName = packageName;
        this.convertToken = convertToken;
        this.cacheKey = cacheKey;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getConvertToken() {
        return convertToken;
    }

    public String getCacheKey() {
        return cacheKey;
    }
}
