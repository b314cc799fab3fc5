// Stand-in for the ExoPlayer r2.1 fork API used by VideoView_K: nothing is decoded, so there are no tracks to select.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector extends TrackSelector {
	/**
	 * The factory is ignored, unlike ExoPlayer.
	 */
	public DefaultTrackSelector(TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
	}
}
