// Stand-in for the ExoPlayer r2.1 fork API used by VideoView_K: where to open a DataSource (length C.LENGTH_UNSET: to the end).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DataSpec {
	public final Uri uri;
	public final long position;
	public final long length;

	public DataSpec(Uri uri, long position, long length) {
		this.uri = uri;
		this.position = position;
		this.length = length;
	}
}
