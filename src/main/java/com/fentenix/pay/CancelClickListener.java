/*
 * Cancel button for a QueryCallback's dialog. It removes pending what-2 messages (the kind
 * RetryClickListener posts), marks the owner finished, then reports cancel to its listener.
 */
package com.fentenix.pay;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final QueryCallback owner;

    CancelClickListener(QueryCallback owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.owner.handler.removeMessages(2);
        owner.owner.finished = true;
        owner.owner.listener.onCancel();
    }
}
