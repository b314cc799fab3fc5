// Stand-in for the Dorsator pay SDK's membership query: no billing server; it answers that there is no membership.
package com.dorsator.opentide.plugintest;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class DorsatorSDKGetInfoApi {
	// the answer of the next queries: no membership, unless a test sets another
	private static int answerCode = 10000;
	private static String answerMemberLength = "";

	public DorsatorSDKGetInfoApi(Activity activity, String userId, String channel, final DorsatorResultInfoCallback callback) {
		final int code = answerCode;
		final String memberLength = answerMemberLength;
		System.out.println("[dorsator] getInfo(" + userId + ", " + channel + ") -> " + code + " \"" + memberLength + "\"");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onDorsatorInfoResult(code, memberLength);
			}
		});
	}

	// for tests only: what the query answers from now on
	public static void setAnswer(int resultCode, String memberLength) {
		answerCode = resultCode;
		answerMemberLength = memberLength;
	}
}
