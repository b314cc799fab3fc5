/*
 * Retry button for a QueryCallback's dialog. It closes the dialog, resets the owner's retryCount
 * to 12, shows progress on the owner's activity and posts an empty what-2 message, the kind
 * CancelClickListener removes.
 */
package com.fentenix.pay;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
    final QueryCallback owner;

    RetryClickListener(QueryCallback owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.owner.retryCount = 12;
        PayFlowHelper.showProgress(this.owner.owner.activity);
        owner.owner.handler.sendEmptyMessage(2);
    }
}
