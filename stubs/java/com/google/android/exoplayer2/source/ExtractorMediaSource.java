// Stand-in for the ExoPlayer r2.1 fork API used by VideoView_K: loads the media through its DataSource on a loader thread and reads the MP4 duration; it decodes nothing.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ExtractorMediaSource implements MediaSource {
	public interface EventListener {
	}

	private final Uri uri;
	private final DataSource.Factory dataSourceFactory;
	private DataSource dataSource;
	private ExecutorService loader;
	private Listener listener;
	private Load load;
	private long durationUs = C.TIME_UNSET;
	private LinearSeekMap seekMap;
	private IOException error;

	public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
			Handler eventHandler, EventListener eventListener) {
		this.uri = uri;
		this.dataSourceFactory = dataSourceFactory;
	}

	@Override
	public DataSource.Factory getDataSource() {
		return dataSourceFactory;
	}

	@Override
	public synchronized void prepareSource(Listener listener) {
		this.listener = listener;
		// one DataSource for the whole source, reopened for each load, as ExtractorMediaPeriod does
		dataSource = dataSourceFactory.createDataSource();
		loader = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, "ExoPlayer:Loader");
				thread.setDaemon(true);
				return thread;
			}
		});
		startLoad(0);
	}

	// The single loader thread runs a new load only after the canceled one has closed the DataSource
	private void startLoad(long position) {
		if (load != null) {
			load.canceled = true;
		}
		load = new Load(position);
		loader.execute(load);
	}

	@Override
	public synchronized void seekToUs(long positionUs) {
		if (seekMap != null && load != null) {
			long position = seekMap.getPosition(positionUs);
			if (position < load.startPosition || position > load.position) {
				startLoad(position);
			}
		}
	}

	@Override
	public synchronized void maybeThrowSourceInfoRefreshError() throws IOException {
		if (error != null) {
			throw error;
		}
	}

	@Override
	public synchronized long getDurationUs() {
		return durationUs;
	}

	@Override
	public synchronized long getBufferedPositionUs() {
		if (load == null) {
			return 0;
		} else if (load.ended) {
			return C.TIME_END_OF_SOURCE;
		} else if (seekMap == null) {
			return load.position > 0 ? C.TIME_UNSET : 0;
		}
		return seekMap.getTimeUs(load.position);
	}

	@Override
	public synchronized void releaseSource() {
		if (load != null) {
			load.canceled = true;
			load = null;
		}
		if (loader != null) {
			loader.shutdown();
			loader = null;
		}
		listener = null;
	}

	// Called on the loader thread; the listener is told outside the lock
	private void loaded(Load from, int bytes, boolean ended, IOException failure) {
		Listener told;
		synchronized (this) {
			if (from != load) {
				return;
			}
			from.position += bytes;
			from.ended = ended && failure == null;
			error = failure;
			told = listener;
		}
		if (told != null) {
			told.onSourceInfoRefreshed();
		}
	}

	private void foundDuration(Load from, long length, long timescale, long duration) {
		Listener told;
		synchronized (this) {
			if (from != load || timescale == 0) {
				return;
			}
			durationUs = duration * 1000000 / timescale;
			if (length != C.LENGTH_UNSET) {
				seekMap = new LinearSeekMap(length, durationUs);
				dataSource.setseekmap(seekMap);
			}
			told = listener;
		}
		if (told != null) {
			told.onSourceInfoRefreshed();
		}
	}

	// No sample table is read: a time maps to the byte at the same fraction of the file (linear over the file length)
	private static final class LinearSeekMap implements SeekMap {
		private final long length;
		private final long durationUs;

		LinearSeekMap(long length, long durationUs) {
			this.length = length;
			this.durationUs = durationUs;
		}

		@Override
		public long getPosition(long timeUs) {
			return Math.min(length, (long) ((double) timeUs / durationUs * length));
		}

		long getTimeUs(long position) {
			return (long) ((double) position / length * durationUs);
		}
	}

	// Reads the media from a byte position to its end; from the start it first walks the MP4 boxes up to mvhd
	private final class Load implements Runnable {
		final long startPosition;
		long position;
		boolean ended;
		volatile boolean canceled;
		private final byte[] scratch = new byte[16 * 1024];

		Load(long startPosition) {
			this.startPosition = startPosition;
			position = startPosition;
		}

		@Override
		public void run() {
			IOException failure = null;
			try {
				long length = dataSource.open(new DataSpec(uri, startPosition, C.LENGTH_UNSET));
				if (startPosition == 0) {
					readDuration(length);
				}
				while (read(scratch, 0, scratch.length) != -1) {
				}
			} catch (IOException e) {
				failure = e;
			} finally {
				try {
					dataSource.close();
				} catch (IOException e) {
				}
			}
			if (!canceled) {
				loaded(this, 0, true, failure);
			}
		}

		// Container parsing only: top-level boxes are skipped, moov is entered, mvhd gives timescale and duration
		private void readDuration(long length) throws IOException {
			byte[] box = new byte[28];
			while (readFully(box, 8)) {
				long size = unsigned(box, 0, 4);
				String type = new String(box, 4, 4, "ISO-8859-1");
				int headerSize = 8;
				if (size == 1) {
					if (!readFully(box, 8)) {
						return;
					}
					size = unsigned(box, 0, 8);
					headerSize = 16;
				}
				if (type.equals("moov")) {
					continue;
				}
				if (type.equals("mvhd")) {
					if (readFully(box, 4)) {
						// version 1: 64-bit creation and modification times and duration
						boolean version1 = box[0] == 1;
						if (readFully(box, version1 ? 28 : 16)) {
							foundDuration(this, length, unsigned(box, version1 ? 16 : 8, 4), unsigned(box, version1 ? 20 : 12, version1 ? 8 : 4));
						}
					}
					return;
				}
				// size 0: the box runs to the end of the file
				if (size < headerSize || !skip(size - headerSize)) {
					return;
				}
			}
		}

		private long unsigned(byte[] bytes, int offset, int count) {
			long value = 0;
			for (int i = offset; i < offset + count; i++) {
				value = (value << 8) | (bytes[i] & 0xFF);
			}
			return value;
		}

		private boolean readFully(byte[] target, int length) throws IOException {
			for (int done = 0; done < length; ) {
				int bytes = read(target, done, length - done);
				if (bytes == -1) {
					return false;
				}
				done += bytes;
			}
			return true;
		}

		private boolean skip(long length) throws IOException {
			while (length > 0) {
				int bytes = read(scratch, 0, (int) Math.min(length, scratch.length));
				if (bytes == -1) {
					return false;
				}
				length -= bytes;
			}
			return true;
		}

		private int read(byte[] target, int offset, int length) throws IOException {
			if (canceled) {
				return -1;
			}
			int bytes = dataSource.read(target, offset, length);
			if (bytes > 0) {
				loaded(this, bytes, false, null);
			}
			return bytes;
		}
	}
}
