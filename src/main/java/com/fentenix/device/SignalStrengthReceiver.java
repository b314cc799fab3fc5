/*
 * Turns a SignalStrength reading into a level from 0 to 4, or -1 for no reading. On its first
 * broadcast it registers a SignalListener with the telephony service for signal-strength updates.
 * Connectivity-change broadcasts are passed on to the subclass's onConnectivityChanged.
 */
package com.fentenix.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

abstract class SignalStrengthReceiver extends BroadcastReceiver {

	static int computeSignalLevel(SignalStrength strength) {
		int level;

		if (strength == null) {
			return -1;
		}

		if (strength.isGsm()) {

			int asu = strength.getGsmSignalStrength();
			// A GSM ASU of 2 or less, or 99, is level 0; an ASU of 10 passes the >= 8 test and
			// gives 3.
			if (asu <= 2 || asu == 99) {
				level = 0;
			} else if (asu >= 12) {
				level = 4;
			} else if (asu >= 8) {
				level = 3;
			} else if (asu >= 5) {
				level = 2;
			} else {
				level = 1;
			}
		}

		else {
			int j = strength.getCdmaDbm();
			int k = strength.getCdmaEcio();
			// CDMA and EVDO are each graded as the lower of their two measures; -90 dBm grades 2.
			// A zero grade on one side defers to the other side, and otherwise the lower grade
			// wins.
			int l = (j < -75) ? ((j < -85) ? ((j < -95) ? ((j < -100) ? 0 : 1)
					: 2) : 3) : 4;
			int m = (k < -90) ? ((k < -110) ? ((k < -130) ? ((k < -150) ? 0
					: 1) : 2) : 3) : 4;
			l = l < m ? l : m;
			m = strength.getEvdoDbm();
			k = strength.getEvdoSnr();
			j = (m < -65) ? ((m < -75) ? ((m < -90) ? ((m < -105) ? 0 : 1)
					: 2) : 3) : 4;
			m = (k < 7) ? ((k < 5) ? ((k < 3) ? ((k > 0) ? 1 : 0) : 2) : 3)
					: 4;
			m = j < m ? j : m;
			j = m == 0 ? l : (l == 0 ? m : (m > l ? l : m));
			level = j;
		}

		return level;
	}

	public static void reset() {
	}

	private PhoneStateListener listener;
	// 通知马上更新，可用在网络变化
	public abstract void onConnectivityChanged();

	public void onReceive(Context context, Intent intent) {
		if (supportsPhoneState && listener == null) {
			synchronized (this) {
				// Checked again inside the lock so that concurrent broadcasts register only one
				// listener.
				if (listener == null && supportsPhoneState) {

					// 开始监听手机信号
					listener = new SignalListener(this);
					TelephonyManager telephonymanager = (TelephonyManager) DeviceInfo
							.getSystemService(Context.TELEPHONY_SERVICE);
					if (telephonymanager != null) {
						telephonymanager
								.listen(listener,
										PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
					} else {
						// With no telephony service the listener is cleared, so a later broadcast
						// tries again.
						listener = null;
					}
				}
			}
		}

		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			onConnectivityChanged();
		}
	}

	volatile int signalLevel;
	private final boolean supportsPhoneState = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1;

	{
		// -1 marks that no reading has arrived yet, matching computeSignalLevel's result for a
		// null reading.
		signalLevel = -1;
	}
}
