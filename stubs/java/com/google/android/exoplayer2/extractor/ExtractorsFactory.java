// Stand-in for the ExoPlayer r2.1 fork API used by VideoView_K: the type ExtractorMediaSource takes.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
