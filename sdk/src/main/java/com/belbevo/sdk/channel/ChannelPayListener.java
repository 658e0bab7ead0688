/*
 * Callback for a payment that could not be started, carrying only the failure message.
 */
package com.belbevo.sdk.channel;

public interface ChannelPayListener {
    void onFail(String msg);
}
