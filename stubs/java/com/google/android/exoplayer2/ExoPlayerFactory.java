// Stand-in for the ExoPlayer r2.1 fork API used by VideoView_K: makes the stand-in player; there are no tracks to select and it buffers by its own rule.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
	private ExoPlayerFactory() {
	}

	public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector, LoadControl loadControl) {
		// All three arguments are ignored, unlike ExoPlayer.
		return new SimpleExoPlayer();
	}
}
