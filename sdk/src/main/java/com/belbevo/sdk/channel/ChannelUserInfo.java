/*
 * Collects key/value pairs from a channel login for the server's union login; adding a key a
 * second time overwrites the earlier value.
 */
package com.belbevo.sdk.channel;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道登录返回的信息, 交给服务端做联合登录
 */
public class ChannelUserInfo {
    private final Map<String, String> extras = new HashMap<>();

    public void addExtra(String key, String value) {
        extras.put(key, value);
    }

    /**
     * Returns the field itself, not a copy, so callers can change the stored extras.
     */
    public Map<String, String> getExtras() {
        return extras;
    }
}
