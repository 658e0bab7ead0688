/*
 * Dialog button handler that only dismisses the dialog; it stores the Channel it is given but does
 * not use it in onClick.
 */
package com.belbevo.sdk.channel;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener{
    final Channel channel;

    DismissDialogListener(Channel channel) {
        this.channel = channel;
    }

    @Override
    public void onClick(DialogInterface dialog,int which) {
        dialog.dismiss();
    }
}
