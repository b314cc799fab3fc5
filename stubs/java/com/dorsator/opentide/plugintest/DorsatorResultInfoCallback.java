// Stand-in for the Dorsator pay SDK's membership query callback.
package com.dorsator.opentide.plugintest;

public interface DorsatorResultInfoCallback {
	void onDorsatorInfoResult(int resultCode, String Member_length);
}
