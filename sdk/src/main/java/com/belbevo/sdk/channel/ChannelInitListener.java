/*
 * Receives a channel's init outcome, either a plain success or a failure message.
 */
package com.belbevo.sdk.channel;

public interface ChannelInitListener {
    void onSuccess();

    void onFail(String msg);
}
