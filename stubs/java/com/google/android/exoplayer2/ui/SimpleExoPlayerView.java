// Stand-in for the ExoPlayer r2.1 fork API used by VideoView_K: an empty FrameLayout, since nothing is rendered.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public final class SimpleExoPlayerView extends FrameLayout {
	public SimpleExoPlayerView(Context context) {
		super(context);
	}

	public void setUseController(boolean useController) {
	}

	public void setPlayer(SimpleExoPlayer player) {
	}
}
