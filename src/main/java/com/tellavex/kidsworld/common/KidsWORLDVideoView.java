/*
 * Plays a local video file with MediaPlayer on a surface drawn above the window. Playback starts
 * only once start() has been called and the surface exists, so start and the surface callbacks
 * each call mediaplayerCreate when the other condition already holds. The file is passed through
 * encrypt.movie before it is opened and again on release. If a prepared player reports zero
 * position and zero duration, or setup throws, the player is rebuilt up to five times before the
 * helper removes the view; completion also removes it and posts m_CompleteId. Once playback
 * begins, a handler polls every 200 ms until playback advances, then unbinds
 * KidsWORLDGGHelper.blackView.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.FileWriteRead;
import Bluepin.lib.GetSizeResolution;
import Bluepin.lib.NDKActivity;
import Bluepin.lib.NDKVarDefine;
import Bluepin.lib.NativeMethod;
import Bluepin.lib.ViewUnbindHelper;
import Bluepin.lib.encrypt;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

public class KidsWORLDVideoView extends GLSurfaceView implements
        SurfaceHolder.Callback, View.OnTouchListener {
    /**
     * Flag bits tested in onTouch; KW_EXIT_WHEN_TOUCH makes a touch close the video.
     */
    public int m_VideoViewType = -1;

    public MediaPlayer mPlayer = null;
    public String m_VideoPath = null;
    public String m_CompleteId = null;
    /**
     * Counts rebuild attempts for the current start(); onPrepared sets it to -1 when it gives up.
     */
    public int m_Recount = 0;

    // flag
    public boolean m_IsSurfaceViewCreated = false;
    public boolean m_IsStart = false;

    private Handler removeBlackView = null;

    public KidsWORLDVideoView(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(
                (int) GetSizeResolution.getinstance().screenWidth,
                (int) GetSizeResolution.getinstance().screenHeight));
        setZOrderOnTop(true);

        // Reschedules itself every 200 ms while the position is still 0, and unbinds the black
        // view once playback has advanced.
        removeBlackView = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (KidsWORLDGGHelper.blackView != null 
                     && mPlayer != null && mPlayer.getCurrentPosition() > 0) {
                    ViewUnbindHelper.unbindReferences(KidsWORLDGGHelper.blackView);
                    KidsWORLDGGHelper.blackView = null;
                }else if( mPlayer != null && mPlayer.getCurrentPosition() == 0 ){
                    // playback has not advanced yet, check again later
                    removeBlackView.sendEmptyMessageDelayed(1, 200);
                }
            }
        };
    }

    /**
     * Stores the request and builds the player only if the surface already exists; otherwise
     * surfaceCreated builds it.
     */
    public void start(String localPath, int type, String completeId) {
        m_VideoViewType = type;
        m_Recount = 0;
        m_IsStart = true;
        m_CompleteId = completeId;
        m_VideoPath = localPath;
        FileWriteRead.Log("d", "KidsWORLDVideoView", "KidsWORLDVideoView localPath : " + localPath);

        if (m_IsSurfaceViewCreated) {
            mediaplayerCreate();
        }
    }

    public void mediaplayerCreate() {

        // Builds nothing while a player exists, so repeated surfaceChanged calls do not restart
        // playback; callers null mPlayer after release() before rebuilding.
        if (mPlayer == null) {
            // create
            if (mPlayer == null) {
                mPlayer = (new WeakReference<MediaPlayer>(new MediaPlayer())).get();
            }
            FileEncrypt(m_VideoPath);
            
            try {
                mPlayer.setLooping(false);
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // A zero position and duration counts as a failed prepare; starting from
                        // m_Recount 0, five rebuilds run and the sixth failure removes the view.
                        if( mp.getCurrentPosition() == 0 
                              && mp.getDuration() == 0 ){
                           FileWriteRead.Log("i", "", "!!!!!!!!!!!! RECREATE MEDIA");
                            if( m_Recount < 5 ){
                                ++m_Recount;
                                release();
                                mPlayer = null;
                                mediaplayerCreate();
                            }else{
                                m_Recount = -1;
                                KidsWORLDGGHelper.KWVideoRemove();
                            }
                        }else{
                            // The touch listener is attached only here, so touches before playback
                            // starts are not handled by onTouch.
                            setOnTouchListener(KidsWORLDVideoView.this);
                            mp.start();
                            
                            if (KidsWORLDGGHelper.blackView != null) {
                                removeBlackView.sendEmptyMessageDelayed(1, 200);
                            }
                        }
                    }
                });

                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        KidsWORLDGGHelper.KWVideoRemove();
                        if (m_CompleteId != null && m_CompleteId.length() > 0 ){
                            NativeMethod.postNotification(m_CompleteId);
                        }
                    }
                });

                mPlayer.setOnErrorListener((new WeakReference<MediaPlayer.OnErrorListener>(
                        new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra ) {
                                // Only what == -38 is logged; returning false lets MediaPlayer go
                                // on to call the completion listener, which removes the view.
                                if (what != 0 &&
                                    what != MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                                    if (what == -38) {
                                        FileWriteRead.Log("d", "VideoView_","MediaPlayer.onError : " + m_VideoPath);
                                    }
                                }
                                return false;
                            }
                        }
                )).get());

                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setDisplay(getHolder());

                // The stream is closed in finally right after setDataSource, whether or not that
                // call succeeds.
                FileInputStream inputstream = (new WeakReference<FileInputStream>(new FileInputStream(m_VideoPath))).get();
                try {
                    mPlayer.setDataSource(inputstream.getFD());
                } finally {
                    inputstream.close();
                }
                mPlayer.prepareAsync();
            } catch (Exception e) {
                // Any setup exception uses the same five-attempt rebuild as a bad prepare.
                if ( m_Recount < 5 ) {
                    ++m_Recount;
                    release();
                    mPlayer = null;
                    mediaplayerCreate();
                }else{
                    KidsWORLDGGHelper.KWVideoRemove();
                }
            }
        }
    }
    
    /**
     * Splits the path into its directory and file name, so "/data/v/a.mp4" passes "/data/v/" and
     * "a.mp4", with the name given twice.
     */
    public void FileEncrypt(String Path){
        File f = new File(Path);
        encrypt.movie(
                f.getPath().replace(f.getName(), ""),
                f.getName(), f.getName(),0);        
    }

    /**
     * Each teardown step has its own try so one failure does not skip the rest; mPlayer is left
     * non-null for the caller to clear.
     */
    public void release() {
        if (mPlayer != null) {
            FileEncrypt(m_VideoPath);
            
            try {
                mPlayer.stop();
            } catch (Exception e) { }
            try {
                mPlayer.setOnPreparedListener(null);
            } catch (Exception e) { }
            try {
                mPlayer.setOnCompletionListener(null);
            } catch (Exception e) { }
            try {
                mPlayer.setOnBufferingUpdateListener(null);
            } catch (Exception e) { }
            try {
                mPlayer.setOnErrorListener(null);
            } catch (Exception e) { }
            try {
                mPlayer.setDisplay(null);
            } catch (Exception e) { }
            try {
                mPlayer.release();
            } catch (Exception e) { }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        m_IsSurfaceViewCreated = true;
        if (m_IsStart) {
            mediaplayerCreate();
        }
    }

    /**
     * mediaplayerCreate does nothing if a player already exists, so this only matters before the
     * first build.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        if (m_IsStart) {
            mediaplayerCreate();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing m_IsStart means a new surface will not build a player until start is called
        // again; the player itself is not released here.
        m_IsSurfaceViewCreated = false;
        m_IsStart = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if ((m_VideoViewType & NDKVarDefine.KW_EXIT_WHEN_TOUCH) == NDKVarDefine.KW_EXIT_WHEN_TOUCH) {
            exitvideo();
        }
        // Consumes every touch, whether or not it exits.
        return true;
    }

    /**
     * Posts the completion id on the GL thread, but only when it is "playBGM".
     */
    public void sendmsg() {
        if (m_CompleteId != null && m_CompleteId.length() > 0) {
            if (m_CompleteId.equals("playBGM")) {
                NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        NativeMethod.postNotification(m_CompleteId);
                    }
                });
            }

        }
    }

    public void exitvideo() {
        KidsWORLDGGHelper.KWVideoRemove();
    }

    /**
     * Clearing m_IsStart stops surface callbacks from rebuilding the player; the view then slides
     * down from one height above over 1000 ms and is hidden at 1050 ms, just after the animation
     * ends.
     */
    public void completionAnimation() {
        m_IsStart = false;
        NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE, 0,
                                                                      Animation.ABSOLUTE, 0,
                                                                      Animation.ABSOLUTE, -getMeasuredHeight(),
                                                                      Animation.ABSOLUTE, 0 );
                translate.setFillAfter(true);
                translate.setDuration(1000);
                KidsWORLDVideoView.this.startAnimation(translate);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KidsWORLDVideoView.this.setVisibility(View.GONE);
                    }
                }, 1050);
            }
        });
    }

}
