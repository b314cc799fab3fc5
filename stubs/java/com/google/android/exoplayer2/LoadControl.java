// Stand-in for the ExoPlayer r2.1 fork API used by VideoView_K: the type the player factory takes.
package com.google.android.exoplayer2;

public interface LoadControl {
}
