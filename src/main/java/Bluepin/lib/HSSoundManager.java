/*
 * Plays a page's audio and one embedded video. The audio comes from two looping background
 * players, a list of BGM players, a list of tagged sounds, one replaceable single sound and a
 * SoundPool effect cache. Each playback method builds a MediaPlayer_ that carries a key, path and
 * type, prepares it through setInitSound, and either adds it to a list and starts it or stores it
 * in a field. Completion and the stop methods release players and report keys through
 * NativeMethod. Video calls only store geometry in fields and post messages to videohandler, which
 * creates, reuses, hides or tears down the VideoView_. pause and resume undo each other, and
 * nextPage and endViewer clear the page's resources.
 */
package Bluepin.lib;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.bma5.lib.Cocos2dxRenderer;

public class HSSoundManager 
{ 
	public Handler  videohandler;        // VIDEO 관련 핸들러 
	/**
	 * Key given to singlesound, so the completion listener set in setInitSound reports -999 for it
	 * instead of a page-assigned key.
	 */
	public final int RETURN_CALLBACK_IN_NDK = -999;
	/**
	 * Used twice: as the SoundPool's stream limit and as the maximum number of cached effect
	 * entries in SoundPoolManager.addSound.
	 */
	public final int MAX_PLAY_COUNT = 20;
	 
	/**
	 * videohandler message codes. VIDEO_PLAY reads the pending geometry fields, so they must be
	 * written before it is sent, as playVideo does.
	 */
	public final int VIDEO_PLAY                            = 1000;
	public final int VIDEO_INVISIBLE                       = 1001;
	public final int VIDEO_DESTROY                         = 1003;         
    
    private Context context = null;  
    /**
     * The current video view. When it is null, the next VIDEO_PLAY builds a new view; otherwise it
     * reuses this one through setVideo.
     */
    public  VideoView_ videoview_ = null;   // VideoView 관련 객체      
    /**
     * VIDEO_PLAY appends videoview_ after every request, created or reused. Each VIDEO_DESTROY
     * later removes the entry at index 0, and that removal is what detaches views from the layout.
     */
    public List<VideoView_> videoViewList = new ArrayList<VideoView_>();  
    public SoundPoolManager soundpoolmanager =  null;		// sound pool 関連 객체 (효과음) 
    public MediaPlayer_ singlesound = null;                 // 단일사운드 관련 객체 
    /**
     * Players started by playBGM. pause and resume walk this list, and stopAllBGM or completion
     * empties it.
     */
    private ArrayList<MediaPlayer_> bgmList = null;			// BGM 관련 객체 리스트  
    /**
     * Players from playSound and the three-argument playSingleSound. Entries whose SoundType is
     * "narration" are the ones StopNarration and ViewerPageTransition act on.
     */
    private ArrayList<MediaPlayer_> mentList = null;	    // 사운드 관련 객체 리스트 
    /**
     * Objects registered by addButton, keyed by cbName. They are cleared on every page change and
     * dropped entirely in purgeHSSoundManager.
     */
    public HashMap<String, Object> customButtonList       = null;			// custom button 관련 객체 리스트 (리소스 해제를 위해)
    
    public  AudioRecord  audiorecordManager = null;
 
    /**
     * Set by nextPage and endViewer, and cleared by the next loadEffect, which flushes the effect
     * cache once when it sees it.
     */
    boolean isNewPageLoad = false;
    MediaPlayer_ backgroundmusic = null;       // 배경음 관련 개체
    MediaPlayer_ backgroundmusicforpath = null;// 배경음 관련 개체 (path 방식 버전)
    
    /**
     * Pending video parameters. playVideo writes them and the VIDEO_PLAY handler reads them later,
     * so a second playVideo before the message runs overwrites the first request.
     */
    float x, y, width, height;
    String path; int isLoop; 
    boolean seekMode; int key;
    /**
     * Set by pause when a video player exists. resume then waits for the GL surface and replays
     * the video from these stored fields.
     */
    public boolean isVideoViewResetMode = false;
    // 생성자
    public HSSoundManager(Context context_, final FrameLayout MainLayout)
    {  
    	context = context_;
    	isVideoViewResetMode = false; 
    	bgmList =  new WeakReference<ArrayList<MediaPlayer_>>((new ArrayList<MediaPlayer_>())).get();  
    	mentList = new WeakReference<ArrayList<MediaPlayer_>>((new ArrayList<MediaPlayer_>())).get();
    	// The effect pool plays on the music stream and allows MAX_PLAY_COUNT simultaneous
    	// streams.
    	soundpoolmanager = new SoundPoolManager(context, MAX_PLAY_COUNT, AudioManager.STREAM_MUSIC, 0);   
    	
		customButtonList = new WeakReference<HashMap<String, Object>>((new HashMap<String, Object>())).get();
    	
    	// A Handler made with the no-argument constructor uses the looper of the constructing
    	// thread, so the manager must be built on the thread that owns MainLayout for the addView
    	// and removeView calls below.
    	videohandler = new WeakReference<Handler>(new Handler()
    	{
           	// 動画再生処理 (동영상 재생 처리)   
        	public void handleMessage(Message msg) 
        	{
        		switch(msg.what) 
        		{             
        			// 動画再生 (동영상 재생)
        			case VIDEO_PLAY :        
        				FileWriteRead.Log("d", "cocos2d", "VIDEO_PLAY");
        				try 
        				{ 		    				
		        			// The first request creates the view and inserts it at index 0 of
		        			// MainLayout, so it is drawn beneath the layout's other children.
		        			if(videoview_ == null)
		        			{
			                    // locksleep is called only when a new view is created, not when an
			                    // existing one is reused.
			                    if(WakeLockManager.getInstance() != null)
			                    	NDKActivity.locksleep();
		        			 	
		        			 	// The float geometry fields are rounded to whole pixels here; in
		        			 	// wide mode playVideo leaves x unrounded.
		        			 	videoview_ = new WeakReference<VideoView_>(new VideoView_(context, Math.round(x), Math.round(y), Math.round(width), Math.round(height), path, isLoop, seekMode, key)).get();
		        			 	if(videoview_ != null)
		        			 	MainLayout.addView(videoview_, 0);
		        			}
		        			else
		        			{ 
		        				videoview_.setVideo(Math.round(x), Math.round(y), Math.round(width), Math.round(height), path, isLoop, seekMode, key);
		        			}  
        				}
        				catch(Exception e)
        				{
        					FileWriteRead.Log("d", "test", "Exception : " + e.getMessage());
        				}
        				videoViewList.add(videoview_);
        				break;
	        			            				
        			// Acts only when the view is visible. It releases the player, reports the
        			// video's key as finished and hides the view, but keeps videoview_, so a later
        			// VIDEO_PLAY reuses it through setVideo.
        			case VIDEO_INVISIBLE:        				
	        			// 動画非表示処理
	        			if(videoview_ != null && videoview_.mPlayer != null)
	        			{
	        				FileWriteRead.Log("d", "cocos2d", "VIDEO_INVISIBLE");	        			
			        		try
			        		{
			                	if(WakeLockManager.getInstance() != null)
			                        NDKActivity.unlocksleep();
								
								if(videoview_ != null && videoview_.getVisibility() == View.VISIBLE)
		        				{
									videoview_.mPlayer.setLooping(false); // 반복하지 않음
									try
									{
										release(videoview_.mPlayer);
									}
									catch(Exception e)
									{
										
									}
									// Reports the view's own videokey, not the key field, because
									// the key field may already hold a newer request.
									NativeMethod.audioPlayerDidFinishPlaying(videoview_.videokey);
			        				videoview_.setVisibility(View.GONE);
		        				}
				        	} 
			        		catch(Exception e) { }        				
	        			}
	        			break;

        			// 現在の動画を削除 (현재 동영상을 제거)
        			case VIDEO_DESTROY :        				
        				// videoview_ is cleared at once so the next VIDEO_PLAY builds a fresh
        				// view, while the old view stays in the layout for another 600 ms.
        				if(videoview_ != null)
        				{
        					FileWriteRead.Log("d", "soundManager", "!!!!!!!!!!!!!!!!! VIDEO DESTORY");
	        				try
	        				{		        			
		                    	if(WakeLockManager.getInstance() != null)
		                           NDKActivity.unlocksleep();
				        		 
								// 600ms 후 가장 오래된 VideoView를 레이아웃에서 제거
								if(videoViewList.size() > 0)
								{	
									// This inner Handler is created on the thread running
									// handleMessage, so the delayed removal also runs there.
									new Handler()
									{
										@Override
										public void handleMessage(Message msg)
										{
											// Always takes index 0, which is the oldest queued
											// entry. When several plays happened, that may not be
											// the view just destroyed.
											ViewUnbindHelper.unbindReferences(videoViewList.get(0));											
						                	MainLayout.removeView(videoViewList.get(0));
						                	videoViewList.remove(0);
						                	FileWriteRead.Log("d", "", "!!!!!!!!!!! BACKGROUND REMAIN MOVIE : " + videoViewList.size());
						                }
									}.sendEmptyMessageDelayed(0, 600);
								}							   
								videoview_ = null;
	        				} 
						 	catch (Exception e) { }
        				}
	        			break; 
	        			
	        		default :
		        		break;
                }
            }
        }).get();    		

    }
    
    // 페이지 전환 시 재생 중인 사운드의 슬립 잠금 해제
    public void ViewerPageTransition()
    {
        // Stops nothing. It only calls unlocksleep once for each non-looping BGM still playing and
        // once for each narration entry in mentList.
        try 
        {
            for(MediaPlayer_ mp : bgmList)
            {
                try
    			{
                    if(mp.isLooping() == false && mp.isPlaying() == true)
                        NDKActivity.unlocksleep();   				                   				    
    			} 
                catch(Exception e) { }
            }   
        }
        catch(Exception e) { }  
        
        for(MediaPlayer_ mp : mentList)
        {
            if(mp.SoundType.equals("narration"))
            {
                NDKActivity.unlocksleep();
            }
        }
    }
    
    // 모든 리소스 해제
    public void purgeHSSoundManager(final FrameLayout MainLayout)
    {
        // Together with the nulling of the lists and the pool below, this leaves the instance
        // unusable by methods that touch them, so a new manager is needed afterward.
        context = null;

        try
		{	    		
			if(videoview_ != null)
    		{
                // ウィジットレイアウトとの連結を中止する (위젯 레이아웃과의 연결을 중지)
    		    videoview_.setVisibility(View.INVISIBLE);
				ViewUnbindHelper.unbindReferences(videoview_);
	            MainLayout.removeView(videoview_);
	    		videoview_ = null;
    		}
		}
		catch(Exception e) { }
        
        try
        {
            customButtonList.clear();
            customButtonList = null;
        }
        catch(Exception e) { }
		
        // stopAllSound iterates mentList, so it must run before mentList is set to null two lines
        // later.
        stopAllSound(NDKVarDefine.SoundStopMode_None); 
        stopAllBGM(); 
        stopBackgroundMusic();
        stopBackgroundMusicForPath();
    	bgmList =  null; mentList = null;

		try
    	{
	        if(soundpoolmanager != null)
	        {
	        	soundpoolmanager.removeAll();
	        	soundpoolmanager = null;
	        }
    	}
    	catch(Exception e) { }         	
     }	 
	// サウンドと動画を一時停止・解放する (사운드와 동영상을 일시 정지・해제)
	public void pause()
	{
        try
        {
	        // The camera handler is sent message 1 only when a preview with an open camera exists
	        // and the current page type is 14.
	        if(NDKActivity.getNDKCamera().getPreView() != null)
	        {
		        if( (NDKActivity.getNDKCamera().getPreView().mCamera != null) &&
		        	(NativeMethod.getCurrentPageType() == 14)
				  )
		        {
		        	NDKActivity.getNDKCamera().getCameraHandler().sendEmptyMessage(1);
		        }
	        }
        } catch(Exception e) { }
        
		try
		{
			// Background players are paused, not released, so resume can continue them from the
			// same position.
			if(backgroundmusic != null)
			backgroundmusic.pause(); 
		}
		catch(Exception e) { }
		
		try
		{
			if(backgroundmusicforpath != null)
				backgroundmusicforpath.pause(); 
		}
		catch(Exception e) { }

    	// The pool is released outright rather than stopped. resume builds an empty one, and later
    	// playEffect calls reload samples because containEffect no longer finds them.
    	try
    	{
	        if(soundpoolmanager != null)
	        {
	        	soundpoolmanager.removeAll();
	        	soundpoolmanager.release();
	        	soundpoolmanager = null;
	        }
    	}
    	catch(Exception e) { }      
    	
		try
    	{
	        // BGM players are paused in place. Non-looping ones also call unlocksleep, which pairs
	        // with the locksleep that resume calls for them.
	        for(MediaPlayer_ mp : bgmList)
	        {
	        	try
    			{
	        		mp.pause();
                    
                    if(mp.isLooping() == false)
                        NDKActivity.unlocksleep();  
    			} catch(Exception e) { }
	        } 
    	} catch(Exception e) { }         	
    	try { stopSingleSound(); } catch(Exception e) { }  
        try { stopSingleSound(); } catch(Exception e) { }
    	try { stopAllSound(NDKVarDefine.SoundStopMode_None); } catch(Exception e) { }
    	 
    	// 動画画面の終了(동영상 화면 종료)
		try
		{
            FileWriteRead.m_isPause = true;
			if(videoview_ != null && videoview_.mPlayer != null)
            {
				// The resume point is moved back 500 ms when possible. For example, 12,300 ms is
				// saved as 11,800, while 400 ms stays 400.
				FileWriteRead.videoseek = videoview_.mPlayer.getCurrentPosition();
                // 재개 위치를 500ms 앞당김
            	if(FileWriteRead.videoseek > 500)
            		 FileWriteRead.videoseek -= 500;
            	// The flag is cleared so the polling timer in resume waits until it becomes true
            	// again before replaying the video.
            	Cocos2dxRenderer.isGLSurfaceCreated = false;
            	videoview_.mPlayer.setLooping(false);
            	// Destruction is posted, not done inline, so the view is removed on the handler's
            	// thread after pause returns.
            	videohandler.sendEmptyMessage(VIDEO_DESTROY);
            	isVideoViewResetMode = true;
            }
		} catch(Exception e) { }
	}	
	// アプリがフォアグランドで行われているか確認 (어플리케이션이 포그라운드를 실행 중인지 확인)
	public boolean isForeground()
	{
		// Reads only the single top running task and compares packages with indexOf. A top package
		// name that merely contains this app's package name also counts as foreground.
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);        
		ComponentName cn = list.get(0).topActivity;
		String name = cn.getPackageName();
		if(name.indexOf(context.getPackageName())>-1)
			return true;
		return false;
	}
	// 일시 정지된 사운드와 동영상을 재개
	public void resume()
	{
		try
		{
			if(backgroundmusic != null)
				backgroundmusic.start(); 
		} catch(Exception e) { }	
		
		try
		{
			if(backgroundmusicforpath != null)
				backgroundmusicforpath.start(); 
		} catch(Exception e) { }	
		
    	try
    	{
        	// Rebuilds the effect pool that pause released. It reads context, so it depends on
        	// purgeHSSoundManager not having run.
        	if(soundpoolmanager == null)
        		soundpoolmanager = new SoundPoolManager(context, MAX_PLAY_COUNT, AudioManager.STREAM_MUSIC, 0);
    	} catch(Exception e) { } 
    	
		try
    	{
		    // Restarts every BGM still listed. Players that finished were already removed by their
		    // completion listener, so they are not restarted.
		    for(MediaPlayer_ mp : bgmList)
		    {
		    	try
    			{
		    		mp.start();
                    
                    if(mp.isLooping() == false)
                        NDKActivity.locksleep();	
    			} catch(Exception e) { }	             
		    }  
    	} catch(Exception e) { }   
		
		// Polls every 50 ms, starting after 50 ms. Once the GL surface flag is true, it posts
		// VIDEO_PLAY with a 1,000 ms delay, clears the reset mode, and cancels both the task and
		// the timer so polling stops.
		if(isVideoViewResetMode ==  true)
    	{
    		// GL Surface가 생성될 때까지 기다린 후 동영상 재생
    		final Timer t = new Timer();				
    		TimerTask tt = new TimerTask()
        	{
    			@Override
    			public void run() 
    			{
    				if(Cocos2dxRenderer.isGLSurfaceCreated ==  true)
    				{
    					videohandler.sendEmptyMessageDelayed(VIDEO_PLAY, 1000);
    					isVideoViewResetMode = false;
                        cancel();
    					t.cancel();
    				}
    			}
        	};
        	t.schedule(tt, 50, 50);
    	}
	}
	
    // BGMの音量を調節 (BGM 음량을 조절)
	public void setVolume(float volume, String soundpath)
	{		
		// Does nothing while the music stream is muted. Otherwise the gain is the given volume
		// when it is positive and 1.0 otherwise; for example, 0.4 gives 0.4 on both channels and 0
		// gives full gain.
		int  path_current_position = 0;
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		float  streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		if(streamVolume <= 0)
			return;
		
		streamVolume = 1.0f; // the player's gain runs from 0 to 1 within the stream volume
		if(volume > 0)
			streamVolume *= volume;
	 
	    try
		{
	    	if(backgroundmusic != null)
				backgroundmusic.setVolume(streamVolume, streamVolume);
		} catch(Exception e) { }

		// The path player is always rebuilt. An empty soundpath reuses the current path and
		// position; for example, a player at 8,000 ms restarts at 8,000 ms. A non-empty soundpath
		// starts the new file from the beginning.
		try
		{
			String    temppath = soundpath;
			
			if(soundpath.length() <= 0)
			{
				// With an empty soundpath and no path player, this dereference throws and the
				// catch below leaves no player running.
				temppath = backgroundmusicforpath.path;
				path_current_position = backgroundmusicforpath.getCurrentPosition();
			}
			
			stopBackgroundMusicForPath();
			
			backgroundmusicforpath = (MediaPlayer_)new WeakReference<MediaPlayer>(new MediaPlayer_()).get();
			backgroundmusicforpath.path = temppath;
			setInitSound(backgroundmusicforpath, temppath);
			backgroundmusicforpath.setVolume(streamVolume, streamVolume);	
			backgroundmusicforpath.setLooping(true);
		
			if(path_current_position > 0)
				backgroundmusicforpath.seekTo(path_current_position);
			
			// Starts whether or not the app is in the foreground, unlike
			// playBackgroundMusicForPath.
			backgroundmusicforpath.start();
		}
		catch(Exception e) { FileWriteRead.Log("d", "cocos2d", ""); }
	}
	 
    
	// completion listener를 설정하고, 에셋 또는 파일에서 데이터 소스를 준비한다.
	private void setInitSound(MediaPlayer_ mp, String path)
	{		
        // Looping players never reach completion, so the listener fires only for one-shot sounds.
        // It reports the player's key, which is 0 for the background players because they never
        // set one, and then removes the player from the lists and releases it.
        System.gc();
		mp.setOnCompletionListener(new WeakReference<MediaPlayer.OnCompletionListener>(new MediaPlayer.OnCompletionListener() 
		{
			public void onCompletion(MediaPlayer mp) 			
			{				
				NativeMethod.audioPlayerDidFinishPlaying(((MediaPlayer_)mp).key); 
				releaseMediaPlayer(mp);
			}
		}).get()); 
		
		FileWriteRead.Log("d", "HSSoundManager", "setInitSound : " + path);
		
		AssetFileDescriptor afd = null; FileInputStream inputstream = null;
		
		try 
		{ 		
			// Paths under external storage, under /data/data/, or under a non-empty secondary card
			// path are opened as files. Every other path is treated as an asset name.
			if(path.contains(Environment.getExternalStorageDirectory().getAbsolutePath()) == true || 
			   path.startsWith("/data/data/") == true || 
			  (path.contains(NDKActivity.getNDKPathinfo().getExsdcard()) && !NDKActivity.getNDKPathinfo().getExsdcard().equals("")))
			{
				inputstream = new WeakReference<FileInputStream>(new FileInputStream(path)).get();	
				// MediaPlayer no longer needs the descriptor once setDataSource returns, so the
				// stream can be closed immediately.
				mp.setDataSource(inputstream.getFD());	
				inputstream.close(); inputstream = null;
			}
			else
			{
				String s = path;
				// Asset names are relative to the assets root, so a leading slash is dropped; for
				// example, "/sound/a.mp3" becomes "sound/a.mp3".
				if(s.startsWith("/") == true)
					s = s.substring(1);	
				// openFd works only for assets stored uncompressed in the package; a compressed
				// asset throws and goes to the catch block.
				afd = context.getAssets().openFd(s);	
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close(); afd = null;
			}  
			// prepare is synchronous, which is why callers can call start directly after this
			// method returns.
			mp.prepare();
		} 
		catch(Exception e) 
		{			
			try 
			{				
				if(afd != null)
					afd.close();
				
				if(inputstream != null)
					inputstream.close();
					
				// The "Exception error" marker survives only for callers that set path before
				// calling this method, as playSound and setVolume do. playBGM, the three-argument
				// playSingleSound and playBackgroundMusicForPath overwrite it afterward.
				mp.path                 = "Exception error"; 
			} 
			catch (Exception e2)
			{
				e2.printStackTrace();
				mp.path                 = "Exception error"; 
			}
		} 
	}
	
	// メディアプレイヤーリリース (미디어 플레이어 릴리스)
	private static void release(MediaPlayer mp)
	{
		// Each step has its own guard, so a player whose stop throws in its current state is still
		// reset and released. The listener is detached before reset and release.
		if(mp != null)
		{
			try
			{
				mp.stop();
			} 
    		catch(Exception e) { }
			
			try
			{
				mp.setOnCompletionListener(null);
			} 
    		catch(Exception e) { }
			
			try
			{
				mp.reset();
			} 
    		catch(Exception e) { } 
			
			try
			{
				mp.release();
			} 
    		catch(Exception e) { }  
		}	
	}
	
	// BGM再生 (BGM 재생) 
	public void playBackgroundMusic(String path)
	{ 
		// Only one looping background player exists at a time, so the previous one is released
		// first.
		stopBackgroundMusic();
		backgroundmusic = (MediaPlayer_)new WeakReference<MediaPlayer>(new MediaPlayer_()).get();		
		setInitSound(backgroundmusic, path);				
		backgroundmusic.setLooping(true);
		
		// Outside the foreground the player stays prepared but paused until resume starts it.
		if(isForeground() == true)
			backgroundmusic.start();
	}
		
	public void stopBackgroundMusic()
	{	
		if(backgroundmusic != null)
		{
			release(backgroundmusic);
			backgroundmusic = null;
		}
	}
	
	// 경로 방식 배경음 재생
    public void playBackgroundMusicForPath(String path)
    {
        stopBackgroundMusicForPath();
        backgroundmusicforpath = (MediaPlayer_)new WeakReference<MediaPlayer>(new MediaPlayer_()).get();
		setInitSound(backgroundmusicforpath, path);	
		// Path is assigned after setInitSound, so setVolume can later rebuild this player from the
		// real path even if preparation failed.
		backgroundmusicforpath.path = path;
		
		backgroundmusicforpath.setLooping(true);
		
		if(isForeground() == true)
			backgroundmusicforpath.start();
    }
    
    public void stopBackgroundMusicForPath()
    {
    	if(backgroundmusicforpath != null)
        {
    		release(backgroundmusicforpath);
    		backgroundmusicforpath = null;
        }
    }
    
    public void resumeBackgroundMusicForPath()
    {
    	if(backgroundmusicforpath != null)
    		backgroundmusicforpath.start();
    }
    
    public void pauseBackgroundMusicForPath()
    {
        try
        { 
    	    if(backgroundmusicforpath != null)
    		    backgroundmusicforpath.pause();
        }
        catch(IllegalStateException e) { }
        catch(Exception e) { }
    }
    
	// BGM 재생
	public void playBGM(String path, boolean isLoop, int key)
	{
		// There is no deduplication: each call adds another player, and its key is what the
		// completion callback reports.
		MediaPlayer_ mp      = (MediaPlayer_)new WeakReference<MediaPlayer>(new MediaPlayer_()).get();
		setInitSound(mp, path);
		mp.setLooping(isLoop);
		mp.key    = key;
		mp.path   = path;
		bgmList.add(mp);
		mp.start();
	}
	
	// BGM 전체 정지
	public void stopAllBGM()
	{
		// Releases and clears every BGM without reporting any keys to NativeMethod.
		try
		{    		
			if(bgmList != null)
			{
				for(MediaPlayer_ mp : bgmList)			
					release(mp);	 			 		
				bgmList.clear();
			}
		}
		catch(Exception e) { }
    }
	
	// 사운드 재생 (mentList에 추가)
	public void playSingleSound(String path, int key, boolean volume_off)
	{
		// Despite the name, this overload joins mentList alongside playSound's players and leaves
		// singlesound untouched. Its "DEFAULT" type means StopNarration never stops it.
		MediaPlayer_ mp = (MediaPlayer_)new WeakReference<MediaPlayer>(new MediaPlayer_()).get();	
		setInitSound(mp, path);
		
		// A muted player still plays to the end, so its completion callback still fires.
		if(volume_off == true)
			mp.setVolume(0,0);
		
		mp.key  = key; 
		mp.path = path; 
		mp.SoundType = "DEFAULT";
		mentList.add(mp);
		mp.start();
		
	}
	
	// 경로 끝의 **SoundType++Tag 를 분리한 뒤 사운드 재생
	public void playSound(String path, int key, boolean volume_off)
	{
		// A path such as "voice/p1.mp3**narration++narration stop" yields type "narration", tag
		// "narration stop" and path "voice/p1.mp3". "**" must come before "++", otherwise
		// substring gets a start past its end and throws.
		String SoundType = "DEFAULT";
		String SoundTag  = "DEFAULT";
		
		// tagと、soundtypeの加工**SoundType++Tag
		// tag와, soundtype의 가공**SoundType++Tag
		if(path.contains("++") == true && path.contains("**") == true)
		{
			int type = path.indexOf("**");
			int tag = path.indexOf("++");

			// タイプ (타입)
			SoundType = path.substring(type+"**".length(), tag);

			// 태그
			SoundTag  = path.substring(tag+"++".length(), path.length());

			// パス 分離 - **SoundType++Tag
			path = path.substring(0, type);
		}
		
		// The new player joins mentList only after the tag-driven stops below, so "all stop" and
		// "narration stop" cannot release the sound that triggered them.
		MediaPlayer_ mp = (MediaPlayer_)new WeakReference<MediaPlayer>(new MediaPlayer_()).get();		
		
		if(volume_off == true)
			mp.setVolume(0,0);
		 
		mp.key       = key;
		mp.path      = path;
		mp.SoundType = SoundType;
		
		// [tag: "narration stop"] 재생 중인 나레이션 정지
		if(SoundTag.equals("narration stop") == true)				
		{	
			StopNarration();
		} 
		// [tag: "all stop"] 재생 중인 모든 사운드 정지
		else if(SoundTag.equals("all stop") == true)				
		{
			stopAllSound(NDKVarDefine.SoundStopMode_Tag);   
			
		}
		
		setInitSound(mp, path);
		mentList.add(mp); mp.start();
	}
	
    
	// -----------재생 시간 (밀리초)-----------
    public int getPlayTimeForSound(String path)
    {
    	// Returns 1 for any path that is not an existing file, which includes asset names.
    	int mil = 1;
    	
    	if(new File(path).isFile() == false)
    		return mil;
    	
    	final int ONESEC = 1000;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();   
        retriever.setDataSource(path);   
        String dur = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        
        mil = Integer.parseInt(dur);
        
        // 1초 미만의 나머지가 500ms 이상이면 다음 초로 올림
        int re=mil%ONESEC;
        int re2=ONESEC-re;
        if(re >499)
        	mil=mil+re2;
        
    	return mil;
    }
    
    public void StopNarration()
    {
        // Keys are collected first so the callbacks run only after mentList is consistent. Each
        // released narration gets a tagged finish callback with tag 1, and singlesound is also
        // stopped whatever its type.
        ArrayList<Integer> keyList = new ArrayList<Integer>();
    	ArrayList<Integer> IndexList = new ArrayList<Integer>();
    	
        if(mentList != null)
        {
            for(int i = 0; i< mentList.size(); i++)
            {   
          	    if(mentList.get(i).SoundType.equals("narration") == true)
                {
                	keyList.add(mentList.get(i).key);
                    release(mentList.get(i));
                    IndexList.add(i);
                }
            }

            // 인덱스가 밀리지 않도록 뒤에서부터 제거
            for(int i=IndexList.size()-1; i>=0; i--)
            {  
            	// For matches at indexes [1, 3], 3 is removed before 1. Removing 1 first would
            	// shift the old entry at 3 down to 2.
            	mentList.remove(IndexList.get(i).intValue());
            }            
         }
         
        for(int i=0; i< keyList.size(); i++)
        {
        	NativeMethod.audioPlayerDidFinishPlayingWithTag(keyList.get(i), 1);
        }
        stopSingleSound();    
    }
    
    // 경로가 같은 사운드 정지
    public void stopSound_for_path(String path)
    {
        if(mentList != null)
        {
        	for(int i=0; i<mentList.size(); i++)
        	{
            	String oriPath = mentList.get(i).path;
            	
            	// "_jdoe" is stripped from both sides before comparing, so "a_jdoe.mp3" matches
            	// "a.mp3". Only the first match is stopped and reported.
            	if(oriPath.contains("_jdoe")) oriPath = oriPath.replace("_jdoe", "");
            	if(path.contains("_jdoe")) path = path.replace("_jdoe", "");
            	
                if(oriPath.equals(path) == true)
                {
                    if(mentList.size() > i)
                    {
                        release(mentList.get(i));
                        NativeMethod.audioPlayerDidFinishPlaying(mentList.get(i).key);
                        mentList.remove(i);
                        break;
                    }
                }                	
        	}
        }
    }
    
    // 모든 사운드 정지 (stopmode 1: 콜백 후 단일 사운드도 정지, 3: NDK 측 해제)
    public void stopAllSound(int stopmode)
    {
        // In None mode only narrations get a tagged callback. In Tag mode every key gets one after
        // the list is cleared, and singlesound is also stopped. In EndViewer mode
        // hssoundmanagerRelease is called once. Every mode stops the effect streams.
        ArrayList<Integer> Keylist = new ArrayList<Integer>();	 

        for(int i=0; i < mentList.size(); i++)
        {  
        	Keylist.add(mentList.get(i).key);
        	
        	if(stopmode == NDKVarDefine.SoundStopMode_None && mentList.get(i).SoundType.equals("narration") == true)
        		NativeMethod.audioPlayerDidFinishPlayingWithTag(mentList.get(i).key, 1);
        	
        	release(mentList.get(i));
        }

        mentList.clear();
        
        if(stopmode == NDKVarDefine.SoundStopMode_Tag)
        {
        	for(int i=0; i< Keylist.size(); i++)   
        		NativeMethod.audioPlayerDidFinishPlayingWithTag(Keylist.get(i), 1);
    		
        	stopSingleSound();
        }
        else if(stopmode == NDKVarDefine.SoundStopMode_EndViewer)        
    		NativeMethod.hssoundmanagerRelease();	
         
         if(soundpoolmanager != null)			
         soundpoolmanager.stopAllSound(); 
    }
    
    
    
    // 키로 사운드 정지
    public void stopSoundWithKey(int key)
    {    	
    	// Stops the first entry with the key, without any finish callback, unlike
    	// stopSound_for_path.
    	MediaPlayer_ remover = null;
    	if(mentList != null)
    	{
    		for(MediaPlayer_ mp : mentList)
    		{
    			if(mp.key == key)
    			{
    				remover = mp;
    				break;
    			}				
    		}
    	}
    	
    	if(remover != null)
    	{
    		mentList.remove(remover);
    		release(remover);
    	}
    }
    
    // 단일 사운드 재생 (이전 단일 사운드는 해제)
    public void playSingleSound(String path)
    {         
    	// Uses the same "**type++tag" parsing as playSound. The tag only triggers stops, and the
    	// type is stored on the player.
    	String SoundType = "DEFAULT";
		String SoundTag  = "DEFAULT";
		
		// tagと、soundtypeの加工**SoundType++Tag
		// tag와, soundtype의 가공**SoundType++Tag
		if(path.contains("++") == true && path.contains("**") == true)
		{
			int type = path.indexOf("**");
			int tag = path.indexOf("++");

			// タイプ (타입)
			SoundType = path.substring(type+"**".length(), tag);

			// 태그
            SoundTag  = path.substring(tag+"++".length(), path.length());

			// パス 分離 - **SoundType++Tag
			path = path.substring(0, type);
		}
		
		// [tag: "narration stop"] 재생 중인 나레이션 정지
		if(SoundTag.equals("narration stop") == true)				
		{
			StopNarration();
		} 
		// [tag: "all stop"] 재생 중인 모든 사운드 정지
		else if(SoundTag.equals("all stop") == true)				
		{
			stopAllSound(NDKVarDefine.SoundStopMode_Tag);   
		}
		
		// Only one single sound exists at a time. It is kept outside mentList, so it is stopped
		// only through stopSingleSound, which StopNarration, Tag-mode stopAllSound, pause and
		// removeCurrentRes call.
		if(singlesound != null)
		{  
			try  
			{	 
				release(singlesound);
				singlesound = null;
			}
			catch(Exception e) { }		 
		} 
		   		
		singlesound = (MediaPlayer_)new WeakReference<MediaPlayer>(new MediaPlayer_()).get();
		// Its completion handler finds it in neither list and only releases it; the singlesound
		// field still refers to it until the next replacement or stop.
		singlesound.key 	   = RETURN_CALLBACK_IN_NDK; 
		singlesound.SoundType  = SoundType;
		setInitSound(singlesound, path);	
		singlesound.start();
    }
	
	public void stopSingleSound()
	{
		if(singlesound != null)
		{
			try
			{
				release(singlesound);
				singlesound = null; 
			}
			catch(Exception e) { }		
		}
	}
    
	// 효과음 로드 (새 페이지면 이전 효과음을 먼저 언로드)
	public int loadEffect(String path)
    {
    	// The first load after nextPage or endViewer empties the whole cache. The SoundPool sample
    	// id is returned, or 0 when loading failed.
    	if(isNewPageLoad == true)
    	{
    		isNewPageLoad = false;
    		soundpoolmanager.removeAll();
    	}

    	return soundpoolmanager.addSound(path);
    } 
	
	// 効果音を再生
	public void playEffect(String path)
	{  
		// Only the tag affects effects; the parsed type is discarded. The sample is loaded on
		// first use and cached under the stripped path.
		String SoundTag  = "DEFAULT";
		
		// tagと、soundtypeの加工**SoundType++Tag
		// tag와, soundtype의 가공**SoundType++Tag
		if(path.contains("++") == true && path.contains("**") == true)
		{
			int type = path.indexOf("**");
			int tag = path.indexOf("++");

			// タイプ (타입)
			path.substring(type+"**".length(), tag);

            SoundTag  = path.substring(tag+"++".length(), path.length());

			// パス 分離 - **SoundType++Tag
			path = path.substring(0, type);
		}
		
		// [tag: "narration stop"] 재생 중인 나레이션 정지
		if(SoundTag.equals("narration stop") == true)				
		{
			StopNarration();
		} 
		// [tag: "all stop"] 재생 중인 모든 사운드 정지
		else if(SoundTag.equals("all stop") == true)				
		{
			stopAllSound(NDKVarDefine.SoundStopMode_Tag);   
		}
		 
        if(containEffect(path) == false)
        	loadEffect(path);
		
		soundpoolmanager.playSound(path);
	}
	
	public boolean containEffect(String path)
	{
		return soundpoolmanager.contain(path);
	}
	// 効果音をアンロード
	// 효과음을 언로드
	public void unloadAllEffect()
	{		
		// Unlike removeCurrentRes, which only unloads samples, this replaces the pool with a new
		// empty one.
		if(soundpoolmanager != null)
		{
			soundpoolmanager.removeAll();
			soundpoolmanager.release(); 
			soundpoolmanager = null;
		}

		soundpoolmanager = new SoundPoolManager(context, MAX_PLAY_COUNT, AudioManager.STREAM_MUSIC, 0);
	}
	
	// VideoView再生
	// VideoView 재생
	public void playVideo(String path_, float x_, float y_, float width_, float height_, int isLoop_, boolean seekMode_, int key_)
	{		
		// Outside wide mode, x is shifted right by the menu bar width. Width is rounded up and
		// height rounded. The values are only stored; the VIDEO_PLAY message applies them later.
		path = path_;
		
		// 화면 좌표로 변환 
		if(NDKActivity.isWideViewer == false)
		{
			x = Math.round(InterfaceFrame.getinstance().getMenubarWidth() + GetSizeResolution.getinstance().GetOperaterWidth(x_));
			y = Math.round(GetSizeResolution.getinstance().GetOperaterHeight(y_));
		}
		else
		{
			x = GetSizeResolution.getinstance().GetOperaterWidth(x_);			
			y = Math.round(GetSizeResolution.getinstance().get_BSC_height(y_));
		}
		
		
		// 幅 
		if(NDKActivity.isWideViewer == false)
			width = (float) Math.ceil(GetSizeResolution.getinstance().GetOperaterWidth_byViewer(width_));
		else
			width = (float) Math.ceil(GetSizeResolution.getinstance().get_BSC_width(width_));		
		
		// 高さ
		if(NDKActivity.isWideViewer == false)
			height = Math.round(GetSizeResolution.getinstance().GetOperaterHeight(height_));
		else
			height = Math.round(GetSizeResolution.getinstance().get_BSC_height(height_));
		
		isLoop = isLoop_;
		seekMode = seekMode_;
		key = key_;

		videohandler.sendEmptyMessage(VIDEO_PLAY);   	
	}
	
	// シーク
	// 탐색
	public void seekVideo(float position) 
	{
		try 
		{
			if(videoview_ != null)
			videoview_.Seek_Position(position);
		} catch(Exception e) { }
	}
	
	// 動画再生一時停止 - true = start, false = pause;
	// 비디오 일시 정지-true=start, false=pause;
	public void playNpauseOfVideo(boolean status)
	{
		try 
		{
			if(videoview_ != null)
			{
				// Starting the player and starting the update timer go together, as do pausing and
				// stopping it, so the view's timer runs only while video plays.
				if(status == true)
				{
					videoview_.mPlayer.start();
					videoview_.startUpdateTimer(50);
				}
				else
				{
					videoview_.mPlayer.pause();
					videoview_.StopUpdateTimer();
				}
			}
		} 
		catch(Exception e) { }
	}
	
	public void removeCurrentRes()
	{  
        System.gc();
        // Runs first so it sees this page's BGM and narration before stopAllBGM and the caller's
        // stopAllSound empty the lists.
        ViewerPageTransition();   
        
		// Keeps the major version and one following character. For example, "4.4.2" gives 4.4,
		// "2.3.6" gives 2.3 and takes the VIDEO_INVISIBLE branch, and "10" has no dot and stays
		// "10".
		String version = Build.VERSION.RELEASE.indexOf(".") < 0 ? Build.VERSION.RELEASE : Build.VERSION.RELEASE.substring(0, Build.VERSION.RELEASE.indexOf(".")+2);
		FileWriteRead.Log("d", "cocos2d", "" + version);
		// A queued VIDEO_PLAY is dropped so a video requested for this page cannot appear after
		// the page has been left.
		videohandler.removeMessages(VIDEO_PLAY);
		

    	if(Float.parseFloat(version) <= 2.3f)
        	videohandler.sendEmptyMessage(VIDEO_INVISIBLE);
		else
		{
			// On newer systems the player is paused immediately, and the view itself goes away
			// through the posted VIDEO_DESTROY.
			if(videoview_ != null && videoview_.mPlayer != null)
			{
				videoview_.mPlayer.setLooping(false); // 반복하지 않음
				try { videoview_.mPlayer.pause(); } catch(Exception e) { } // a player that failed to prepare cannot pause
			}

			videohandler.sendEmptyMessage(VIDEO_DESTROY);   
		}

    	try
    	{
    		// Button objects are cleared but the map is kept for the next page. Effect samples are
    		// unloaded but the pool is kept.
    		customButtonList.clear();
    		
    	} catch(Exception e) { }
		stopAllBGM();  
        
        stopSingleSound();	
        
    	try
    	{
    		soundpoolmanager.removeAll();	   
    	} catch(Exception e) { }  
	}

	// 뷰어 종료 시 리소스 해제
	public void endViewer()
	{  
		// Per-page cleanup runs first. stopAllSound in EndViewer mode then calls
		// hssoundmanagerRelease, and the flag makes the next loadEffect flush the cache again.
		removeCurrentRes();
		stopAllSound(NDKVarDefine.SoundStopMode_EndViewer);
		isNewPageLoad = true;
	}
	
    public void nextPage() 
    {  
    	removeCurrentRes();
    	// NextPage mode releases mentList without any finish callbacks.
    	stopAllSound(NDKVarDefine.SoundStopMode_NextPage);		
    	isNewPageLoad = true;
    }
	
    public void startPage(int pageNum, int totalPage) 
    {   
         
    }
        
    public void onEnter()
    {
    	
    } 
    
    // MediaPlayer를 리스트에서 제거하고 해제
    public void releaseMediaPlayer(MediaPlayer mp)
    { 
        // Called from the completion listener. It removes the player from whichever of the two
        // lists holds it and then releases it.
        if(mp != null)
        {
        	if(bgmList != null && bgmList.contains(mp) == true)
        	{
        		bgmList.remove((MediaPlayer_)mp);
        	}
        	
        	if(mentList != null && mentList.contains(mp) == true)
        	{
        		mentList.remove((MediaPlayer_)mp);
        	}
        	
        	release(mp);
        }
    }
    
    public void onEnterTransitionDidFinish()
    {
    	  
    } 
    
    // カスタムボタンを追加
    // 사용자 정의 버튼 추가
	public void addButton(String normalPath, String pressPath, float positionX, float positionY, String cbName, Object object, int tag)
	{
		NativeMethod.addButton(normalPath, pressPath, positionX, positionY, cbName, tag);
		// A second button with the same cbName replaces the earlier object in the map.
		customButtonList.put(cbName, object);
	} 
	
	/**
	 * Maps sound paths to loaded sample ids in mKeyMap. Stream ids returned by play are kept in
	 * soundId so stopAllSound can stop them.
	 */
	private class SoundPoolManager extends SoundPool
	{
		private HashMap<String, Integer> mKeyMap                = null;
		private Context                  mContext;
		private List<Integer> 			 soundId		        = new ArrayList<Integer>();

 
		public SoundPoolManager(Context theContext, int maxStreams, int streamType, int srcQuality) 
		{
		     super(maxStreams, streamType, srcQuality);
		     mContext = theContext;     	  
		     mKeyMap = new WeakReference<HashMap<String, Integer>>((new HashMap<String, Integer>())).get();
		}
		
	    public int addSound(String path)
	    {
	    	int key = 0;    

            if (mKeyMap.keySet().contains(path) == true)
            	key = mKeyMap.get(path).intValue();
            else
            {
            	// 캐시가 가득 차면 맨 앞의 음원을 언로드
            	if(mKeyMap.keySet().size() >= MAX_PLAY_COUNT)
            	{
                	Set<String> keyset = mKeyMap.keySet();
                   for(Iterator<String> iterator = keyset.iterator(); iterator.hasNext(); )
                   {
	                   String key_ = iterator.next();
	                   unload(mKeyMap.get(key_));
	                   mKeyMap.remove(key_);
	                   break;
                   }
            	}
            		
                try 
			    { 	                	
		            	// Uses the same file-versus-asset rule as setInitSound.
		            	if(path.contains(Environment.getExternalStorageDirectory().getAbsolutePath()) == true || 
						   path.startsWith("/data/data/") == true  || 
						  (path.contains(NDKActivity.getNDKPathinfo().getExsdcard()) && !NDKActivity.getNDKPathinfo().getExsdcard().equals("")))
		            	{
		            		key = load(path, 1);
		            		
		            	}
		                else
		                {	      
		                	String assetPath = path;
		                	
		                	// Assets are loaded under a "_jdoe" name; for example, "/se/click.mp3"
		                	// loads "se/click_jdoe.mp3". The cache key stays the original path.
		                	if(path.contains("_jdoe") == false)
		                		assetPath = path.replace(".mp3", "_jdoe.mp3");
		                	
		  			      	if(assetPath.startsWith("/") == true)
		  			      		assetPath = assetPath.substring(1);	
		  			      	
		  			    	AssetFileDescriptor afd = context.getAssets().openFd(assetPath);   		  		    		
	  		    			key = load(afd, 1);
	  		    			afd.close();
		                }
			            
			            // Only positive ids are cached, so a failed load returns 0 and is retried
			            // on the next call.
			            if(key > 0)
			            	mKeyMap.put(path, ((Integer)key));			        
			    } 
			    catch (Exception e) 
			    {
			        	FileWriteRead.Log("d", "addSound.Sound : ",  ""+path);
			    }
            }
	    	
			return key;
	    }

		
		public boolean contain(String path)
		{
			return mKeyMap.keySet().contains(path);
		}
	    
	    public void playSound(String path)
	    {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            
	    	if(mKeyMap.containsKey(path) == false)
	    		return; // its load failed
	    	// Plays at priority 1, with no loop and at normal rate. Each stream id is recorded
	    	// until stopAllSound clears the list.
	    	int streamid = play(mKeyMap.get(path), volume, volume, 1, 0, 1.0f);
	    	soundId.add(Integer.valueOf(streamid));
	    }
	    
	    public void stopAllSound()
	    {
	    	for(int i=0; i<soundId.size(); i++)
	    	{
		    	int streamid = soundId.get(i).intValue();
		    	stop(streamid);
	    	}
    		soundId.clear();
        }

	    /**
	     * Unloads every cached sample and empties the map. soundId is left as is, so stopAllSound
	     * can still stop streams started earlier.
	     */
	    public void removeAll()
        {
	    	if(mKeyMap != null && mKeyMap.size() > 0)
	    	{
	    		Set<String> keyset = mKeyMap.keySet();
                Iterator<String> i = keyset.iterator();

                while (i.hasNext())
                {
                    String key = i.next();
                    unload(mKeyMap.get(key));
                }
    
	    		mKeyMap.clear();
            }
        }
	}
	
	/**
	 * key defaults to 0, and SoundType stays null unless set. Only playSound and the two
	 * playSingleSound overloads set SoundType.
	 */
	class MediaPlayer_ extends MediaPlayer
	{
		public String path;
		public String SoundType;
		public int key;
	}
	
	
}
