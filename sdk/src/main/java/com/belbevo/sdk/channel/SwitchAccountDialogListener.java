/*
 * Dialog button handler that dismisses the dialog and starts the switch-account flow through
 * LoginActivity.startSwitchAccount. It passes the channel id as a decimal string, such as "10003"
 * from Channel.getChannelId.
 */
package com.belbevo.sdk.channel;

import android.app.Activity;
import android.content.DialogInterface;

class SwitchAccountDialogListener implements DialogInterface.OnClickListener{
    final Channel channel;
    final Activity activity;

    SwitchAccountDialogListener(Channel channel, Activity activity) {
        this.channel = channel;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        LoginActivity.startSwitchAccount(activity, String.valueOf(channel.getChannelId(activity)));
    }
}
