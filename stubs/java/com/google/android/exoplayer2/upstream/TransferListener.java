// Stand-in for the ExoPlayer r2.1 fork API used by VideoView_K: told of the transfers of a DataSource.
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {
	void onTransferStart(S source, DataSpec dataSpec);

	void onBytesTransferred(S source, int bytesTransferred);

	void onTransferEnd(S source);
}
