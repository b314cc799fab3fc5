// Stand-in for the ExoPlayer r2.1 fork API used by VideoView_K: the player buffers as SimpleExoPlayer says, so this holds nothing.
package com.google.android.exoplayer2;

public final class DefaultLoadControl implements LoadControl {
}
