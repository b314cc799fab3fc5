/*
 * Wraps SdkBase.refresh as a Runnable for code that runs tasks.
 */
package com.fentenix.device;

final class SignalUpdater implements Runnable {

	@Override
	public final void run() {
		SdkBase.refresh();
	}
}
