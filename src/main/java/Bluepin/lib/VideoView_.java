/*
 * Plays one video through a MediaPlayer drawn onto this GL surface, which sits at a fixed
 * rectangle inside a FrameLayout, and reports progress and completion to native code through
 * NativeMethod. The constructor sets the layout and registers the surface callback, and the first
 * surfaceCreated builds the player in mediaplayerCreate. That method prepares the player
 * synchronously, and onPrepared then calls start. start seeks, plays and starts a Timer whose task
 * sends position and duration every 200 ms to timeHandle, which forwards them to native code.
 * surfaceDestroyed stops the timer and releases the player, and static flags in FileWriteRead and
 * NDKActivity tie this to the app's pause and audio-focus state.
 */
package Bluepin.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class VideoView_ extends GLSurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener
{
	public MediaPlayer mPlayer;
	
	public final int REPEAT_MODE = 0;
	public final int NON_REPEAT_MODE = 1;
	public String video_Path;
	
	int cur_time;
	int play_time = 0;
	public Handler timeHandle = null;
	public TimerTask updateTimerTask = null;
	public Timer timer = null;
	boolean m_seekMode;
  
	private Context context = null;
	public int videokey; 
	boolean isfirstsurfaceCreated = true;
	public int videolooping = 0;
	
	FrameLayout.LayoutParams param =null;

	/**
	 * The margins x and y place the view's top-left corner. A path containing "/sdcard/" but not
	 * "/mnt" gets "/mnt" prepended, so "/sdcard/a.mp4" becomes "/mnt/sdcard/a.mp4". No player is
	 * built here; that waits for the first surfaceCreated.
	 */
	public VideoView_(Context context_,int x, int y, int width,int height,String path, int looping, boolean seekMode, int key) { 
		super(context_);
		FileWriteRead.Log("d", "cocos2d", "VideoView_ create");
		
		context = context_;
		
		video_Path = path;
		videokey = key;
		videolooping = looping;
		
		param = new WeakReference<FrameLayout.LayoutParams>(new FrameLayout.LayoutParams( width, height)).get();

		param.gravity = Gravity.TOP | Gravity.LEFT;
		param.setMargins(x, y, 0, 0);
		setLayoutParams(param);
		if(video_Path.contains("/mnt") == false && video_Path.contains("/sdcard/") == true)
		{
			video_Path = "/mnt" + path;
		}
		
		setHolder();
	}
	
	/**
	 * Reuses the view for another clip with the same layout and path rules as the constructor,
	 * then rebuilds the player at once. mediaplayerCreate does nothing until the first
	 * surfaceCreated has cleared isfirstsurfaceCreated.
	 */
	public void setVideo(int x, int y, int width,int height,String path, int looping, boolean seekMode, int key) 
	{  
		video_Path = path;
		videokey = key;
		videolooping = looping; 
		
		param = new WeakReference<FrameLayout.LayoutParams>(new FrameLayout.LayoutParams( width, height)).get();
		param.gravity = Gravity.TOP | Gravity.LEFT;
		param.setMargins(x, y, 0, 0);
		setLayoutParams(param);
		if(video_Path.contains("/mnt") == false && video_Path.contains("/sdcard/") == true)
		{
			video_Path = "/mnt" + path;
		}
		
		setVisibility(VISIBLE);
		mediaplayerCreate();
	}
	
	private void setHolder()
	{
		try
		{
			// Requests 8 bits for each of red, green, blue and alpha, a 16-bit depth buffer and no
			// stencil buffer; any exception in this setup is swallowed.
			setEGLConfigChooser(8,8,8,8,16,0);
			getHolder().addCallback(this);
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
			getHolder().setFormat(PixelFormat.RGB_888);
		}
		catch(Exception ex)
		{

		}
	}
	
	/**
	 * Each teardown step has its own try so that one throwing call, such as stop on a player that
	 * was never prepared, does not skip the rest. Listeners and the display are detached before
	 * the final release.
	 */
	public static void release(MediaPlayer mp) {
	    if (mp != null) 
	    {
	        try {mp.stop();} catch(Exception e){}
	      try {mp.setOnPreparedListener(null);} catch(Exception e){}
	      try {mp.setOnCompletionListener(null);} catch(Exception e){}
	      try {mp.setOnBufferingUpdateListener(null);} catch(Exception e){}
	      try {mp.setOnErrorListener(null);} catch(Exception e){}
	      try {mp.setDisplay(null);} catch(Exception e){}
	      try
	        {
	        	mp.release();	
	        }
	        catch (Exception e)
	        { 
	        }
	    }
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
 		StopUpdateTimer();
 		try
 		{
 			// While the app is paused, the resume point is the current position minus 500 ms, e.g.
 			// 12,300 becomes 11,800; positions of 500 or less are kept as they are. Otherwise
 			// losing the surface is reported to native code as the end of playback.
 			if (FileWriteRead.m_isPause)
 			{
 				if(mPlayer!=null) 
 				{
 					FileWriteRead.videoseek=mPlayer.getCurrentPosition() ;
 					if(FileWriteRead.videoseek>500)
 					{
 						FileWriteRead.videoseek-=500 ;
 					}
 				}
 			}
 			else
 			{
 				NativeMethod.audioPlayerDidFinishPlaying(videokey);
 			}
		} 
 		catch (Exception e)
 		{
		}

		try
		{
			holder.removeCallback(this);
			if(mPlayer!=null)
			{
				release(mPlayer);
				mPlayer = null;
			}

		} catch (Exception e) {
		}
		System.gc();
	}
		

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
	}
	

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		// Only the first surface creation builds the player; later recreations leave it to
		// setVideo.
		if(isfirstsurfaceCreated)
		{
			isfirstsurfaceCreated = false;
			mediaplayerCreate();
		}
	}
	
	boolean isexception = false;
	/**
	 * 1 after start, 2 while runpost is reloading, 0 after a manual-loop completion; runpost
	 * checks it to decide whether a delayed restart still applies.
	 */
	int isplaying = 0;
	
	public void mediaplayerCreate()
	{
		FileWriteRead.Log("d", "cocos2d", "mediaplayerCreate");
		if(!isfirstsurfaceCreated)
		{
			// The old player is released first, so at most one player is attached to this surface.
			if ( mPlayer != null) 
			{	
				release(mPlayer);
				mPlayer=null;
			}
			
			if ( mPlayer == null) 
			{ 
				mPlayer = new WeakReference<MediaPlayer>(new MediaPlayer()).get();
			}
	
			try 
			{   
				// videolooping 0 (REPEAT_MODE) uses MediaPlayer's own looping unless isexception
				// is set; in that case start and onCompletion restart playback through runpost
				// instead.
				if(videolooping == 0)
					if(isexception==false)
						mPlayer.setLooping(true);
				
				mPlayer.setOnPreparedListener(this);
				mPlayer.setOnCompletionListener(this);
                // After any seek, the progress timer restarts after 20 ms. If Seek_Position paused
                // playback, delayedStartRunnable resumes it 200 ms later.
                mPlayer.setOnSeekCompleteListener(new WeakReference<MediaPlayer.OnSeekCompleteListener>(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        startUpdateTimer(20);
                        if(isPausedBySeek) {
                            delayedStartHandler.postDelayed(delayedStartRunnable, 200);
                        }
                    }
                }).get());
                mPlayer.setOnErrorListener(new WeakReference<MediaPlayer.OnErrorListener>(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // The only action is logging for what == -38. Returning false makes
                        // MediaPlayer go on to call onCompletion.
                        if(what == -38) {
                            FileWriteRead.Log("d", "VideoView_", "MediaPlayer.onError : " + video_Path);
                        }
                        return false;
                    }
                }).get());
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setDisplay(this.getHolder());
    
				// Paths under external storage, under /data/data/, or under the secondary card
				// path (only when that path is non-empty) are opened as files. Any other path is
				// treated as an asset name. Each descriptor is closed in finally, even when
				// setDataSource throws.
				if(video_Path.contains(Environment.getExternalStorageDirectory().getAbsolutePath()) ||video_Path.startsWith("/data/data/") ||
						(video_Path.contains(NDKActivity.getNDKPathinfo().getExsdcard()) && NDKActivity.getNDKPathinfo().getExsdcard().equals("") ==false))
				{
					FileInputStream inputstream = new WeakReference<FileInputStream>(new FileInputStream(video_Path)).get();
					try { mPlayer.setDataSource(inputstream.getFD()); }
					finally { inputstream.close(); }
					mPlayer.prepare();	
				}
				else
				{
					AssetFileDescriptor afd = this.context.getAssets().openFd(video_Path);
					try { mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()); }
					finally { afd.close(); }
					mPlayer.prepare();
				}
			}
			catch (Exception e) 
			{
				// Any failure while opening or preparing releases the sleep lock and reports the
				// error to native code. The handlers below are still created.
				NDKActivity.unlocksleep();
				NativeMethod.onerrorPrepare();
			}
			// Receives timer messages with arg1 as the position and arg2 as the duration in ms,
			// and converts them to seconds, e.g. 1500 becomes 1.5. It stops the timer when native
			// code reports that no seek bar exists.
			timeHandle = new Handler()
			{
				public void handleMessage(Message msg)
				{
					float curTime = msg.arg1/1000f;
					float totalTime = msg.arg2/1000f;
					boolean seek_exist = NativeMethod.getseekbarPosition(totalTime,curTime);
					if(!seek_exist)
					{
						StopUpdateTimer();
					}
				};
			};
			delayedStartHandler = new Handler();
			// Resumes playback after a seek pause. If start throws, runpost(0) reloads the clip
			// from video_Path.
			delayedStartRunnable = new Runnable() {
	            @Override
	            public void run() {
	                try {
	                    if(mPlayer != null) {
	                        isPausedBySeek = false;
	                        mPlayer.start();
	                    }
	                } catch(Exception exc) {
	                    runpost(0);
	                }
	            }
	        };
		}
	}
	Handler delayedStartHandler = null;
    Runnable delayedStartRunnable = null;
    private boolean isPausedBySeek = false;
	
	final String exception = "SHW-M250, ";
	

	@Override
	public void onCompletion(MediaPlayer mp)  
	{ 				
		// Completion is handled only when the app is not paused and holds audio focus. In loop
		// mode with isexception, the clip is reloaded; in every other case the sleep lock is
		// released and native code is told that videokey finished.
		if (!FileWriteRead.m_isPause&&NDKActivity.isAudioFocus)
		{
			StopUpdateTimer();
			try 
			{
				 
				FileWriteRead.Log("d", "test", "onCompletion");
			
				if(videolooping == 0)
				{
					
					if(isexception)
					{
						isplaying = 0;
						runpost(0);
					}
					else
					{ 
						NDKActivity.unlocksleep();
						NativeMethod.audioPlayerDidFinishPlaying(videokey);
					}
				}
				else
				{ 
					NDKActivity.unlocksleep();
					NativeMethod.audioPlayerDidFinishPlaying(videokey);
				}	
			} 
			catch (Exception e)
			{
			}	
		}
	}

	boolean prepared = false;
	@Override
	public void onPrepared(MediaPlayer mp) 
	{   
		// prepared is only set here and not read in this class.
		prepared = true;
		start();
    }
	
	boolean entertransitiondidfinish = false;
	public void onEnterTransitionDidFinish()
	{
		entertransitiondidfinish = true;
	}

	/**
	 * Seeks to the saved resume point only when the pause flag is set, otherwise to 0, and then
	 * clears the flag so a later surface loss counts as finishing. With manual looping, a restart
	 * is scheduled at duration + 10 ms, e.g. a 30,000 ms clip restarts after 30,010 ms. The
	 * progress timer starts after 100 ms, unless a task already exists.
	 */
	public void start()
	{
		FileWriteRead.Log("d", "test", "MediaPlayer Start ! seek : " + FileWriteRead.videoseek);
		NativeMethod.videoOnPrepare();
		NativeMethod.onPrepare();
		if ((FileWriteRead.videoseek>0)&&(FileWriteRead.m_isPause))
		{
			mPlayer.seekTo(FileWriteRead.videoseek);
		}
		else
		{
			mPlayer.seekTo(0) ;	
		}

		mPlayer.start();
		FileWriteRead.m_isPause = false;
		isplaying = 1;
		
		if(videolooping == 0)
			if(isexception)
				runpost(mPlayer.getDuration() + 10);
				
	 	startUpdateTimer(100);
	}
	
	/**
	 * percent runs from 0 to 100 of the duration. With a duration of 60,000, a value of 25 gives
	 * 15,000, and a value of 100 is clamped to 59,999. A pending delayed start is cancelled so an
	 * earlier seek's resume cannot fire in the middle of this seek. If playback was running, it is
	 * paused and marked so that onSeekComplete resumes it.
	 */
	public void Seek_Position(float percent)
	{
		StopUpdateTimer();
        if(delayedStartHandler != null) {
            delayedStartHandler.removeCallbacks(delayedStartRunnable);
        }
        boolean isPlaying = false;
       	if(mPlayer != null) isPlaying = mPlayer.isPlaying();
        if(isPlaying) {
            mPlayer.pause();
            isPausedBySeek = true;
        }
        if(mPlayer == null) return;
        int seek = Math.round((mPlayer.getDuration() * percent) / 100.0f);
        if(seek >= mPlayer.getDuration()) seek = mPlayer.getDuration() - 1;
		mPlayer.seekTo(seek);
	}
	 
	/**
	 * Creates the task only when none exists. It first runs after delay ms and then every 200 ms
	 * on the Timer thread, and it hands the values to timeHandle. If getCurrentPosition throws
	 * IllegalStateException, cur_time keeps its last value. play_time is read from the player only
	 * while it is not yet positive.
	 */
	public void startUpdateTimer(int delay)
	{
		if (updateTimerTask == null)
		{
			updateTimerTask = new TimerTask(){
            public void run(){
            	if (mPlayer==null) return;
		        	try
		        	{
		        		try{
		        		cur_time =  mPlayer.getCurrentPosition();
		        		}
		        		catch(IllegalStateException e)
		        		{
		        			
		        		}
		        		Message msg = new Message();
		        		msg.arg1 = cur_time;
		        		if (play_time<=0)
		        		{
		    				play_time = mPlayer.getDuration();
		        		}
		        		msg.arg2 = play_time;
		        		timeHandle.sendMessage(msg);
		        		
		        	}catch(Exception ex){}
            }
        }; 
        timer = new Timer();
        timer.schedule(updateTimerTask, delay, 200);
		}
    }
	
	/**
	 * A cancelled Timer cannot be scheduled again, so both fields are nulled and startUpdateTimer
	 * builds new ones.
	 */
	public void StopUpdateTimer()
	{    
		try
		{
			if (timer != null)
			{ 
				timer.cancel();
				timer = null;
			}
	
			if (updateTimerTask != null)
			{
				updateTimerTask.cancel();
				updateTimerTask = null;
			}
		}
		catch(Exception ex){}
	}
	/**
	 * After time ms on the calling thread's looper, the player is stopped, reset, given video_Path
	 * again and prepared asynchronously, which leads back to onPrepared and start. It runs only
	 * when time is 0 or isplaying is still 1, so a scheduled restart is skipped once another
	 * reload has set isplaying to 2.
	 */
	public void runpost(final long time)
	{
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if(mPlayer != null && (time == 0 || isplaying == 1))
					{
						isplaying = 2;
						mPlayer.stop();  
						mPlayer.reset();
						mPlayer.setDataSource(video_Path);
						mPlayer.prepareAsync();
					}
				} 
				catch(Exception ex)
				{
					NDKActivity.unlocksleep();
					NativeMethod.onerrorPrepare();
				}
			}
		}, time);
	}
}
