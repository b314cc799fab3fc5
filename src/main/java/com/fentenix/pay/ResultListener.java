package com.fentenix.pay;

/**
 * outcome of the pay result query
 */
public interface ResultListener {
	void onSuccess();

	void onError(String message);

	void onCancel();

	/**
	 * The fourth outcome: the query answers with a message and a next step.
	 */
	void onNavigate(String message, String nextStep);
}
