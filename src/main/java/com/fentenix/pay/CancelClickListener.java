package com.fentenix.pay;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final QueryCallback owner;

    CancelClickListener(QueryCallback paramQueryCallback) {
        this.owner = paramQueryCallback;
    }

    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        owner.owner.handler.removeMessages(2);
        owner.owner.finished = true;
        owner.owner.listener.onCancel();
    }
}
