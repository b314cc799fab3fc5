// Stand-in for the ExoPlayer r2.1 fork API used by VideoView_K: a plain player that loads the media through its source's DataSource and reports its states; it decodes and renders nothing.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

public final class SimpleExoPlayer implements ExoPlayer {
	// As DefaultLoadControl's bufferForPlaybackMs: how far past the position the media must be loaded to be READY
	private static final long BUFFER_FOR_PLAYBACK_MS = 2500;

	// Listeners are called on the looper of the thread that made the player, as ExoPlayer does
	private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
	private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
	private volatile boolean refreshPending;
	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			refreshPending = false;
			update();
		}
	};
	private final Runnable check = new Runnable() {
		@Override
		public void run() {
			update();
		}
	};
	private final MediaSource.Listener sourceListener = new MediaSource.Listener() {
		@Override
		public void onSourceInfoRefreshed() {
			refresh();
		}
	};
	private MediaSource source;
	private boolean playWhenReady;
	private int state = STATE_IDLE;
	private int windowIndex;
	private long durationMs = C.TIME_UNSET;
	// the position is positionMs at positionClockMs, advancing with the clock while READY and playWhenReady
	private long positionMs;
	private long positionClockMs;

	SimpleExoPlayer() {
	}

	public void setAudioStreamType(int streamType) {
		// nothing is played, so there is no stream to route
	}

	public void addListener(EventListener listener) {
		listeners.add(listener);
	}

	public synchronized void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
		if (source != null) {
			source.releaseSource();
		}
		if (resetPosition) {
			windowIndex = 0;
		}
		hold(resetPosition ? 0 : getCurrentPosition());
		if (resetState) {
			durationMs = C.TIME_UNSET;
		}
		source = mediaSource;
		setState(STATE_BUFFERING);
		mediaSource.prepareSource(sourceListener);
	}

	public synchronized void setPlayWhenReady(boolean playWhenReady) {
		if (this.playWhenReady != playWhenReady) {
			hold(getCurrentPosition());
			this.playWhenReady = playWhenReady;
			notifyState();
			refresh();
		}
	}

	public synchronized boolean getPlayWhenReady() {
		return playWhenReady;
	}

	public synchronized void seekTo(int windowIndex, long positionMs) {
		this.windowIndex = windowIndex;
		hold(positionMs);
		if (source != null) {
			source.seekToUs(positionMs * 1000);
			setState(STATE_BUFFERING);
			refresh();
		}
	}

	public synchronized int getCurrentWindowIndex() {
		return windowIndex;
	}

	public synchronized long getCurrentPosition() {
		long position = positionMs;
		if (state == STATE_READY && playWhenReady) {
			position += SystemClock.elapsedRealtime() - positionClockMs;
		}
		return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
	}

	public synchronized long getDuration() {
		return durationMs;
	}

	public synchronized void stop() {
		if (source != null) {
			source.releaseSource();
			source = null;
		}
		setState(STATE_IDLE);
	}

	// As ExoPlayer's release: what was not yet delivered to the listeners is dropped
	public synchronized void release() {
		stop();
		handler.removeCallbacksAndMessages(null);
	}

	private void refresh() {
		if (!refreshPending) {
			refreshPending = true;
			handler.post(refresh);
		}
	}

	private void hold(long position) {
		positionMs = position;
		positionClockMs = SystemClock.elapsedRealtime();
	}

	private void setState(int newState) {
		hold(getCurrentPosition());
		if (state != newState) {
			state = newState;
			notifyState();
		}
	}

	private void notifyState() {
		final boolean playWhenReady = this.playWhenReady;
		final int state = this.state;
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (EventListener listener : listeners) {
					listener.onPlayerStateChanged(playWhenReady, state);
				}
			}
		});
	}

	// Runs on the player's looper after each change of the source or of the player, and when the position reaches
	// the end of what is loaded or of the media
	private synchronized void update() {
		handler.removeCallbacks(check);
		if (source == null || state == STATE_ENDED) {
			return;
		}
		try {
			source.maybeThrowSourceInfoRefreshError();
		} catch (IOException e) {
			final ExoPlaybackException error = new ExoPlaybackException(e);
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (EventListener listener : listeners) {
						listener.onPlayerError(error);
					}
				}
			});
			stop();
			return;
		}
		long durationUs = source.getDurationUs();
		durationMs = durationUs == C.TIME_UNSET ? C.TIME_UNSET : durationUs / 1000;
		long bufferedUs = source.getBufferedPositionUs();
		boolean loaded = bufferedUs == C.TIME_END_OF_SOURCE;
		// data that has no time yet (no mvhd read) counts as loaded far enough
		long bufferedMs = loaded || bufferedUs == C.TIME_UNSET ? Long.MAX_VALUE : bufferedUs / 1000;
		long position = getCurrentPosition();
		// without a duration the media ends where its data ends
		long endMs = durationMs != C.TIME_UNSET ? durationMs : loaded ? position : Long.MAX_VALUE;
		if (state == STATE_BUFFERING && (loaded || bufferedMs - position >= BUFFER_FOR_PLAYBACK_MS)) {
			setState(STATE_READY);
		} else if (state == STATE_READY && position >= bufferedMs) {
			setState(STATE_BUFFERING);
		}
		if (state == STATE_READY && playWhenReady) {
			if (position >= endMs) {
				setState(STATE_ENDED);
			} else if (Math.min(bufferedMs, endMs) != Long.MAX_VALUE) {
				handler.postDelayed(check, Math.min(bufferedMs, endMs) - position);
			}
		}
	}
}
