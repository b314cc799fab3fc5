// Stand-in for the ExoPlayer r2.1 fork API used by VideoView_K: nothing is decoded, so there are no video tracks to adapt between.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveVideoTrackSelection {
	public static final class Factory implements TrackSelection.Factory {
		/**
		 * The meter is ignored, unlike ExoPlayer.
		 */
		public Factory(DefaultBandwidthMeter bandwidthMeter) {
		}
	}
}
