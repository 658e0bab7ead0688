/*
 * Singleton that forwards account actions to the BelbeVo instance and its channel. logout drops
 * only UserManager's in-memory user, then asks the game's login listener, if one is registered, to
 * switch accounts.
 */
package com.belbevo.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.belbevo.sdk.BelbeVo;
import com.belbevo.sdk.channel.ChannelLoginListener;

public class AccountManager {
    private static final AccountManager instance = new AccountManager();

    public static AccountManager getInstance() {
        return instance;
    }

    public boolean isSwitchAccountAvailable(Context context) {
        return BelbeVo.getInstance().getChannel().isSwitchAccountAvailable(context);
    }

    public void switchAccount(Activity activity) {
        BelbeVo.getInstance().switchAccount(activity);
    }

    public Activity getGameActivity() {
        return BelbeVo.getInstance().getGameActivity();
    }

    /**
     * 清除当前用户, 通知游戏重新登录
     */
    public void logout(Context context) {
        UserManager.getInstance().clear(context);
        ChannelLoginListener listener = BelbeVo.getInstance().getLoginListener();
        if (listener != null) {
            // Without a registered listener the user is still cleared, but the game hears nothing.
            listener.onNoticeGameToSwitchAccount();
        }
    }
}
