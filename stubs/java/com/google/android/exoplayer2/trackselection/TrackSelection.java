// Stand-in for the ExoPlayer r2.1 fork API used by VideoView_K: the type of a track selection factory.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
	interface Factory {
	}
}
