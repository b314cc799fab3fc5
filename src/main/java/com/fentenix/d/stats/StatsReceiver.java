/*
 * Turns the screen-off and screen-on broadcasts into Statistics pause and resume records; any
 * other action is ignored.
 */
package com.fentenix.d.stats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 关屏记为暂停，亮屏记为恢复
 */
final class StatsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			Statistics.recordPauseTime();
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			Statistics.recordResumeTime();
		}
	}
}
