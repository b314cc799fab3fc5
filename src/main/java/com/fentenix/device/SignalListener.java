/*
 * Listens for telephony signal-strength changes and stores the level computed from each one in the
 * shared receiver.
 */
package com.fentenix.device;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

final class SignalListener extends PhoneStateListener {

	final SignalStrengthReceiver receiver;

	SignalListener(SignalStrengthReceiver receiver) {
		super();
		this.receiver = receiver;
	}

	public final void onSignalStrengthsChanged(SignalStrength strength) {
		// Each callback overwrites the receiver's previous level.
		receiver.signalLevel = SignalStrengthReceiver
				.computeSignalLevel(strength);
		super.onSignalStrengthsChanged(strength);
	}
}
