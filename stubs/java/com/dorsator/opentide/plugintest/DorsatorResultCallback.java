// Stand-in for the Dorsator pay SDK's payment result callback.
package com.dorsator.opentide.plugintest;

public interface DorsatorResultCallback {
	void onDorsatorPayResult(int resultCode, String member_length);
}
