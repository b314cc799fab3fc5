// Stand-in for the ExoPlayer r2.1 fork API used by VideoView_K: maps a time in the media to the byte position to load it from.
package com.google.android.exoplayer2.extractor;

public interface SeekMap {
	long getPosition(long timeUs);
}
