// Stand-in for the ExoPlayer r2.1 fork API used by VideoView_K: what the player asks of a media source; getDataSource is the fork's addition.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public interface MediaSource {
	// Told, on the loader thread, each time more of the media is known
	interface Listener {
		void onSourceInfoRefreshed();
	}

	// Starts loading the media from its start
	void prepareSource(Listener listener);

	// Throws what stopped the load
	void maybeThrowSourceInfoRefreshError() throws IOException;

	// C.TIME_UNSET until the container has told it
	long getDurationUs();

	// How far the media is loaded: C.TIME_END_OF_SOURCE once all of it, C.TIME_UNSET while data flows that has no time yet
	long getBufferedPositionUs();

	// Loads from the position's byte when it lies outside what the current load covers
	void seekToUs(long positionUs);

	void releaseSource();

	// The factory of the DataSource the media is read through
	DataSource.Factory getDataSource();
}
