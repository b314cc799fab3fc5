// Stand-in for the ExoPlayer r2.1 fork API used by VideoView_K: the error the player reports when its source fails.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
	ExoPlaybackException(IOException cause) {
		super(cause);
	}
}
