// Stand-in for the ExoPlayer r2.1 fork API used by VideoView_K: the type of onTracksChanged; nothing is decoded, so there are no tracks.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
