/*
 * Plays a queue of videos one after another on its own surface, each entry being a JSON string
 * whose "url" field names a web address, a local file or an asset. Surface creation loads the
 * entry at m_PlayIndex; setDataSource builds a fresh MediaPlayer and prepares it asynchronously.
 * onPrepared starts playback, and onCompletion advances the index to the next entry. pause records
 * the position in m_Cur_Time so that start or the next onPrepared can seek back to it. A
 * "Buffering..." dialog is shown while a source is prepared and removed once it is ready or fails.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.FileWriteRead;
import Bluepin.lib.GetSizeResolution;
import Bluepin.lib.NDKActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class StreamingView extends GLSurfaceView implements
		android.view.SurfaceHolder.Callback, OnErrorListener,
		OnPreparedListener, OnCompletionListener, OnBufferingUpdateListener {
	public MediaPlayer m_Player = null;
	private Context m_Context = null;
	/**
	 * Entries are JSON text; only the "url" key is read.
	 */
	private ArrayList<String> m_path = null;
	private ProgressDialog m_ProgressDialog = null;
	private int m_PlayIndex = 0;
	/**
	 * Position in milliseconds saved by pause; the next seek uses it and resets it to 0.
	 */
	public int m_Cur_Time = 0;
	/**
	 * True only while a following entry is being loaded after a completion.
	 */
	protected boolean m_isNextList = false;
	/**
	 * surfaceDestroyed uses this to decide whether the player survives the loss of the surface.
	 */
	private boolean m_isPause = false;

	public StreamingView(Context context, String urlHost, ArrayList<String> path) {
		super(context);
		m_Context = context;
		m_path = path;
		m_PlayIndex = 0;
		setHolder();
		setLayoutParams(new FrameLayout.LayoutParams(
				(int) GetSizeResolution.getinstance().screenWidth,
				(int) GetSizeResolution.getinstance().screenHeight));
	}

	public void start() {
		try {
			m_isPause = false;
			// Acts only on an existing player that is not already playing; any exception is
			// swallowed.
			if (m_Player != null && m_Player.isPlaying() == false) {
				if (this.m_Cur_Time != 0) {
					m_Player.seekTo(this.m_Cur_Time);
					this.m_Cur_Time = 0;
				}
				m_Player.start();
			}
		} catch (Exception e) {

		}
	}

	public void pause() {
		m_isPause = true;
		if (m_Player != null) {
			if (m_Player.isPlaying()) {
				m_Cur_Time = m_Player.getCurrentPosition();
				m_Player.pause();
			}
		}
	}

	public void stop() {
		if (m_Player != null) {
			m_Player.stop();
		}
	}

	public void releaseListener() {
		if (m_Player != null) {
			m_Player.setOnErrorListener(null);
			m_Player.setOnPreparedListener(null);
			m_Player.setOnCompletionListener(null);
			m_Player.setOnBufferingUpdateListener(null);
		}
	}

	private void setDataSource(String video_Path) {
		showProgress();
		FileWriteRead.Log("d", "BMA", "video_Path : " + video_Path);
		try {
			if (this.m_Player != null) {
				// The earlier player is released first, so at most one player is held at a time.
				this.m_Player.release();
				this.m_Player = null;
			}
			this.m_Player = new WeakReference<MediaPlayer>(new MediaPlayer())
					.get();
			this.m_Player.reset();
			this.m_Player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Output goes to this view's surface, which exists by the time surfaceCreated loads
			// the first entry.
			this.m_Player.setDisplay(getHolder());
			this.m_Player.setOnErrorListener(this);
			this.m_Player.setOnPreparedListener(this);
			this.m_Player.setOnCompletionListener(this);
			this.m_Player.setOnBufferingUpdateListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (video_Path.contains("http://") == false
					&& video_Path.contains("https://") == false) {
				if (video_Path.contains(Environment
						.getExternalStorageDirectory().getAbsolutePath())
						|| (video_Path.startsWith("/data/data/") == true)
						|| (!NDKActivity.getNDKPathinfo().getExsdcard().equals("")
								&& video_Path.contains(NDKActivity
										.getNDKPathinfo().getExsdcard()))) {
					final FileInputStream inputstream = new WeakReference<FileInputStream>(
							new FileInputStream(video_Path)).get();
					this.m_Player.setDataSource(inputstream.getFD());
					inputstream.close();
					// prepareAsync returns at once; onPrepared or onError follows.
					this.m_Player.prepareAsync();
				} else {
					final AssetFileDescriptor afd = m_Context
							.getApplicationContext().getAssets()
							.openFd(video_Path);
					this.m_Player.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					afd.close();
					this.m_Player.prepareAsync();
				}
			} else {
				this.m_Player.setDataSource(video_Path);
				this.m_Player.prepareAsync();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// On failure the buffering dialog is removed, since no prepare callback will come.
			hideProgress();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (m_path != null && m_path.size() > m_PlayIndex) {
				JSONObject row = new JSONObject(m_path.get(m_PlayIndex));
				setDataSource(row.getString("url"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			// A paused player is kept so its position survives the surface going away; otherwise
			// it is released, and surfaceCreated builds a new one for the current entry.
			if (!m_isPause) {
				this.m_Player.release();
				this.m_Player = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		m_isNextList = false;
		mp.stop();

		// The index moves even when the queue ends: with 3 entries, finishing index 2 makes it 3,
		// nothing more loads and m_isNextList stays false.
		if (++m_PlayIndex < m_path.size()) {
			m_isNextList = true;
			try {
				JSONObject row = new JSONObject(m_path.get(m_PlayIndex));

				setDataSource(row.getString("url"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		this.m_isPause = false;
		this.m_Cur_Time = 0;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		try {
			// Resumes where pause left off; for example m_Cur_Time 12000 seeks to 12 s before
			// starting.
			if (this.m_Cur_Time != 0) {
				mp.seekTo(this.m_Cur_Time);
				this.m_Cur_Time = 0;
			}
			if (!mp.isPlaying()) {
				mp.start();
			}
			hideProgress();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		hideProgress();
		switch (what) {
		case 0:
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			break;
		case -38:
			try {
				FileWriteRead.Log("d", "VideoView_", "MediaPlayer.onError : "
						+ m_path.get(m_PlayIndex));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returning false makes MediaPlayer call onCompletion next, so a failed entry moves the
		// queue on to the following one.
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	private void showProgress() {
		try {
			// Dialog work is posted to the UI thread of NDKActivity.BSC_Activity; the null check
			// keeps a second call from stacking another dialog.
			NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
				public void run() {
					if (m_ProgressDialog == null) {
						m_ProgressDialog = ProgressDialog.show(m_Context, "",
								"Buffering...", false, false);
					}
				}
			});
		} catch (Exception e) {
		}
	}

	private void hideProgress() {
		NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
			public void run() {
				if (m_ProgressDialog != null) {
					m_ProgressDialog.dismiss();
					m_ProgressDialog = null;
				}
			}
		});
	}

	private void setHolder() {
		try {
			// Registers this view for surface events, which start and stop playback.
			getHolder().addCallback(this);
		} catch (Exception e) {

		}
	}
}
