/*
 * Runs on the main looper and reuses the owner's stored request and callback, so each retry
 * resends the same query; any what other than 2 is dropped.
 */
package com.fentenix.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * sends the next pay result query when message 2 comes
 */
final class QueryHandler extends Handler {
	final PayResultQuery owner;

	QueryHandler(PayResultQuery paramPayResultQuery) {
		super(Looper.getMainLooper());
		this.owner = paramPayResultQuery;
	}

	public final void handleMessage(Message paramMessage) {
		if (paramMessage.what == 2)
			owner.submitQuery(owner.request, owner.callback);
	}
}
