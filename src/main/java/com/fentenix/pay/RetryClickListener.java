package com.fentenix.pay;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
    final QueryCallback owner;

    RetryClickListener(QueryCallback paramQueryCallback) {
        this.owner = paramQueryCallback;
    }

    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        paramDialogInterface.dismiss();
        owner.owner.retryCount = 12;
        PayFlowHelper.showProgress(this.owner.owner.activity);
        owner.owner.handler.sendEmptyMessage(2);
    }
}
