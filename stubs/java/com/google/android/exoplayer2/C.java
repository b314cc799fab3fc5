// Stand-in for the ExoPlayer r2.1 fork API used by VideoView_K: the constants the stand-in player and source share.
package com.google.android.exoplayer2;

public final class C {
	public static final long TIME_UNSET = Long.MIN_VALUE + 1;
	public static final long TIME_END_OF_SOURCE = Long.MIN_VALUE;
	public static final long LENGTH_UNSET = -1;

	private C() {
	}
}
