// Stand-in for the ExoPlayer r2.1 fork API used by VideoView_K: no track is chosen by bandwidth, so nothing is measured.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements TransferListener<Object> {
	@Override
	public void onTransferStart(Object source, DataSpec dataSpec) {
	}

	@Override
	public void onBytesTransferred(Object source, int bytesTransferred) {
	}

	@Override
	public void onTransferEnd(Object source) {
	}
}
