/*
 * Dialog button handler that dismisses the dialog and tells the game to switch accounts. It uses
 * the login listener Channel holds at click time, not one captured earlier.
 */
package com.belbevo.sdk.channel;

import android.content.DialogInterface;

class NoticeSwitchAccountListener implements DialogInterface.OnClickListener{
    final Channel channel;

    NoticeSwitchAccountListener(Channel channel) {
        this.channel = channel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        channel.callbackNoticeGameToSwitchAccount(channel.getLoginListener());
    }
}
