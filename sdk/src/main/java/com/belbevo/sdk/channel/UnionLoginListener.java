/*
 * Receives the outcome of union login: the SDK user on success, or a warning text on failure.
 */
package com.belbevo.sdk.channel;

public interface UnionLoginListener {
    void onSuccess(ChannelUserData userData);

    void onFail(String warn);
}
