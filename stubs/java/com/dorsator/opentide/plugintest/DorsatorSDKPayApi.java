// Stand-in for the Dorsator pay SDK's payment: no payment UI and no billing server; it answers unpaid.
package com.dorsator.opentide.plugintest;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class DorsatorSDKPayApi {
	// the answer of the next payments: a failure code and no membership, unless a test sets another
	private static int answerCode = 0;
	private static String answerMemberLength = "";

	public DorsatorSDKPayApi(Activity activity, String userId, String channel, final DorsatorResultCallback callback) {
		final int code = answerCode;
		final String memberLength = answerMemberLength;
		System.out.println("[dorsator] pay(" + userId + ", " + channel + ") -> " + code + " \"" + memberLength + "\"");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onDorsatorPayResult(code, memberLength);
			}
		});
	}

	// for tests only: what the payment answers from now on
	public static void setAnswer(int resultCode, String memberLength) {
		answerCode = resultCode;
		answerMemberLength = memberLength;
	}
}
