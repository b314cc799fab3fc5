// Stand-in for the ExoPlayer r2.1 fork API used by VideoView_K: a source of bytes; setseekmap is the fork's addition, through which the media source hands over its SeekMap.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.SeekMap;

import java.io.IOException;

public interface DataSource {
	interface Factory {
		DataSource createDataSource();
	}

	long open(DataSpec dataSpec) throws IOException;

	int read(byte[] buffer, int offset, int readLength) throws IOException;

	Uri getUri();

	void close() throws IOException;

	void setseekmap(SeekMap seekMap);
}
