package com.fentenix.fastpay.callback;

/**
 * the host app's answer of the one-click pay flow
 */
public interface FastPayCallback {
	void onSuccess();

	void onFail();

	void onCancel();
}
