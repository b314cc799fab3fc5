// Stand-in for the ExoPlayer r2.1 fork API used by VideoView_K: the type of onTimelineChanged; the stand-in player has no timeline to report.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
