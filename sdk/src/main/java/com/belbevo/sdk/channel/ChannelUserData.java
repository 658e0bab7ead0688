/*
 * Immutable SDK user produced by union login, pairing the SDK user id with the channel account id,
 * a display name and a session token.
 */
package com.belbevo.sdk.channel;

/**
 * 联合登录后的SDK用户
 */
public class ChannelUserData {
    private final String userId;
    /**
     * Channel-side account id; after a UC login it equals UC's account id, as the login test
     * checks.
     */
    private final String channelUID;
    private final String username;
    private final String token;

    public ChannelUserData(String userId, String channelUID, String username, String token) {
        this.userId = userId;
        this.channelUID = channelUID;
        this.username = username;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getChannelUID() {
        return channelUID;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    /**
     * The token is left out, so printing or logging the object does not expose it.
     */
    @Override
    public String toString() {
        return "ChannelUserData{userId='" + userId + "', channelUID='" + channelUID
                + "', username='" + username + "'}";
    }
}
