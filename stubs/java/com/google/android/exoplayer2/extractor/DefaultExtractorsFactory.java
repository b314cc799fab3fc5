// Stand-in for the ExoPlayer r2.1 fork API used by VideoView_K: ExtractorMediaSource reads the one MP4 box it needs itself, so this holds nothing.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
