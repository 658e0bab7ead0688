/*
 * Immutable holder for the three identifiers the game supplies at initialisation; the values are
 * stored as given, with no checks or trimming.
 */
package com.belbevo.sdk.open;

/**
 * 初始化参数: 应用ID, 应用密钥, 包ID
 */
public class InitConfig {
    private final String appId;
    private final String appKey;
    private final String packetId;

    public InitConfig(String appId, String appKey, String packetId) {
        this.appId = appId;
        this.appKey = appKey;
        this.packetId = packetId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPacketId() {
        return packetId;
    }
}
