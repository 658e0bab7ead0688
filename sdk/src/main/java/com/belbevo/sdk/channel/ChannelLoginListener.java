/*
 * Receives channel login results and the channel's switch-account notice.
 */
package com.belbevo.sdk.channel;

public interface ChannelLoginListener {
    void onSuccess(ChannelUserData userData);

    void onFail(String msg);

    /**
     * 通知游戏切换账号(回到登录)
     */
    void onNoticeGameToSwitchAccount();
}
