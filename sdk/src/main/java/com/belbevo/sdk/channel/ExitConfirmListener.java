/*
 * Dialog button handler for confirming exit: it dismisses the dialog, then reports the game exit
 * to the stored ExitListener through Channel.callbackGameExit.
 */
package com.belbevo.sdk.channel;

import android.content.DialogInterface;

import com.belbevo.sdk.open.ExitListener;

class ExitConfirmListener implements DialogInterface.OnClickListener{
    final Channel channel;
    final ExitListener listener;

    ExitConfirmListener(Channel channel, ExitListener listener){
        this.channel = channel;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        channel.callbackGameExit(listener);
    }
}
