/*
 * Plays one entry of a comma-separated playlist in an ExoPlayer view while a
 * DownloadAndEncryptFileTask fetches that entry into local storage, and reads it back through
 * EncryptedFileDataSourceFactory with a key chosen by isXorContents. The constructor resolves
 * local paths and calls mediaplayerCreate, which starts the download. The task's CanStart callback
 * builds the player in setPlayer, which calls startVideo. A 90 ms timer then reports position to
 * timeHandle and feeds MovieCoinManager. Player state events run a 90 s buffering watchdog and a
 * black cover. At STATE_ENDED, videocomplete moves to the neighbouring entry, may ask for
 * mobile-data consent, and hands the file name to NativeMethod.checkcoin; setpause and setresume
 * must be called as a pair.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.AES;
import Bluepin.lib.FileWriteRead;
import Bluepin.lib.GetSizeResolution;
import Bluepin.lib.NDKActivity;
import Bluepin.lib.NDKActivityHandler;
import Bluepin.lib.NDKPathinfo;
import Bluepin.lib.NDKVarDefine;
import Bluepin.lib.NativeMethod;
import Bluepin.lib.WakeLockManager;
import Bluepin.lib.encrypt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DownloadAndEncryptFileTask;
import com.google.android.exoplayer2.upstream.EncryptedFileDataSourceFactory;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class VideoView_K extends FrameLayout implements ExoPlayer.EventListener {
    /**
     * True from construction and from videocomplete_play until startVideo clears it; while set,
     * Seek_Position returns false and videocomplete does nothing.
     */
    public boolean nowLoading;
    /**
     * Grows by 0.1 on every timer tick in which the player is playing and not buffering, and the
     * running total is handed to Mc.ReduceCoin on each such tick.
     */
    float play_time;
    /**
     * video_Path and url_path must stay equal to elements of PathList and UrlList, because
     * prev/next navigation finds the current entry with indexOf.
     */
    public String video_Path;
    public String url_path;
    /**
     * Set true whenever playback ends or fails and cleared by startVideo; videocomplete resets
     * play_time only while it is still false.
     */
    boolean isFinish;
    private Context context = null;
    public TimerTask updateTimerTask = null;
    public Timer timer = null;
    AudioManager Audio_Manager = null;
    public long totaltime;
    public Handler timeHandle;
    /**
     * Last position in milliseconds, written by the timer (field, not the timer's block-local
     * long) and by Seek_Position before it seeks.
     */
    int cur_time;
    /**
     * Reset to 0 by startVideo; videocomplete proceeds only while it is not -1.
     */
    int recount;
    /**
     * Preview countdown length in milliseconds: with a position of 4300 ms the timer shows (16000
     * - 4300) / 1000 = 11.
     */
    final long preplaytimelimit=  16000;
    /**
     * Watchdog delay: if nothing cancels message 0 within 90000 ms after it is armed,
     * buffendHandler reports error -2.
     */
    final long  buffendtimer = 90000;
    /**
     * Built in a field initializer, so it binds to the constructing thread's looper; this lets the
     * Timer thread hand the preview text to the view thread through messages.
     */
    Handler prevtimeoutHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            Bundle bd = msg.getData();

            String message = bd.getString("MSG");

            int firstindex = bd.getInt("FIRSTINDEX",-1);

            int lastindex = bd.getInt("LASTINDEX",-1);

            if(KidsWORLDConfig.VCF != null && KidsWORLDConfig.VCF.txt_preview != null) {

                SpannableStringBuilder builder = new SpannableStringBuilder(message);

                // The span is applied only when both indices were found and the end index lies
                // inside the message; otherwise the text is shown without a highlight.
                if(firstindex!=-1 && lastindex!=-1 && lastindex < message.length()) {

                    builder.setSpan(new ForegroundColorSpan(Color.YELLOW), firstindex, lastindex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                KidsWORLDConfig.VCF.txt_preview.setText(builder);

            }

            return false;

        }
    });
    /**
     * Fires only when a buffering or creation watchdog was not cancelled in time, and shows an
     * error only if the movie display is still current.
     */
    public Handler buffendHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // If the app has already left the movie display, the timeout is ignored and nothing is
            // torn down here.
            if (NDKVarDefine.CUR_DISPLAY_STATUS == NDKVarDefine.MOVIE_DISPLAY) {
                showerror(false, -2);
            }
            return false;

        }
    });
    /**
     * Set when setPlayer is called while the app is in the background or paused; setresume then
     * prepares from the start instead of seeking to a saved position.
     */
    boolean isWaitingPlay = false;
    boolean isPreviewPlay;
    public boolean isBackKeyPress;
    /**
     * elapsedRealtime of the last preview-text update, used to space the updates at least 100 ms
     * apart.
     */
    long preplaymsgchecktime;
    public MovieCoinManager Mc;
    /**
     * Marks that the download task or player reported an error; onPlayerStateChanged then ends
     * playback at the next buffering if the next 10 s are not downloaded.
     */
    boolean isErrorInput;
    /**
     * Black cover added at STATE_ENDED over the player view and removed at the next STATE_READY,
     * so the last frame stays hidden while the next entry loads.
     */
    FrameLayout BlackView;
    boolean isAddBlackView;
    boolean isNowBuffering;
    Activity Ac;

    /**
     * PathList and UrlList are parallel: index i of each describes the same entry.
     */
    ArrayList<String> PathList;
    ArrayList<String> UrlList;

    public SimpleExoPlayer mExoPlayer;
    public MediaSource ExoVideoSource;
    public SimpleExoPlayerView mExoPlayerView;
    public DownloadAndEncryptFileTask DownloadModule;
    /**
     * Saved by updateResumePosition in setpause and used by setresume; reset to 0 only when
     * releasevideo deletes the file.
     */
    long resumePosition;
    int resumeWindow;
    /**
     * Chooses which key setPlayer and setresume pass to the decrypting data source; set from
     * checkxorandorig in mediaplayerCreate.
     */
    boolean isXorContents;

    @SuppressWarnings("deprecation")
    public VideoView_K(Context context_, String Path, String url_Path, boolean _isPreviewPlay) {

        super(context_);

        context = context_;

        isPreviewPlay = _isPreviewPlay;

        isBackKeyPress = false;

        preplaymsgchecktime = 0;

        isErrorInput = false;

        isAddBlackView = false;

        isNowBuffering = false;

        isXorContents = false;

        // Paid-path state is reset per view before any playback starts.
        Mc = new MovieCoinManager();
        Mc.resetpaidPath();
        nowLoading = true;
        totaltime = 0;
        context = context_;
        recount = 0;
        cur_time = 0;
        play_time = 0;

        // The view is sized to the full screen reported by GetSizeResolution and centred.
        LayoutParams param = new WeakReference<>(new LayoutParams((int) GetSizeResolution.getinstance().screenWidth, (int) GetSizeResolution.getinstance().screenHeight)).get();

        param.gravity = Gravity.CENTER;

        param.setMargins(0, 0, 0, 0);

        setLayoutParams(param);

        // The player view is added first, so BlackView, added later at STATE_ENDED, draws on top
        // of it.
        setExoPlayer();

        BlackView = new FrameLayout(context_);

        BlackView.setBackgroundColor(Color.BLACK);

        LayoutParams blackViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        blackViewParams.gravity = Gravity.CENTER;

        BlackView.setLayoutParams(blackViewParams);

        Ac = (Activity) context_;

        PathList = new ArrayList<String>();

        UrlList = new ArrayList<String>();

        // Both strings are split on commas only, so no entry may contain a comma.
        String[] PathListStr = Path.split(",");
        String[] UrlListStr = url_Path.split(",");

        url_path = "";
        video_Path = "";

        PathList = new ArrayList<String>();
        for (int i = 0; i < PathListStr.length; i++) {

            boolean isStartContents = false;

            // the marked entry is the one playback starts with
            if (PathListStr[i].startsWith("!@#STARTCONTENTS")) {

                isStartContents = true;

                // The marker is removed in place, so the directory loop below works on the bare
                // relative paths.
                PathListStr[i] = PathListStr[i].replace("!@#STARTCONTENTS", "");

            }

            // On the inner card the og path is always used; otherwise an existing og file wins and
            // the external cache path is used for files not yet present.
            String ogpath = NDKActivity.BSC_Activity.getNDKPathinfo().getOgPath() + PathListStr[i];

            if (NDKActivity.BSC_Activity.getNDKPathinfo().getSdcardLocation() == NDKPathinfo.INNERCARD) {

                PathList.add(ogpath);

            } else {

                String _video_Path = NDKActivity.BSC_Activity.getNDKPathinfo().getExsdcardCachepath() + PathListStr[i];

                if (new File(ogpath).exists()) {

                    PathList.add(ogpath);

                } else {

                    PathList.add(_video_Path);

                }

            }

            UrlList.add(UrlListStr[i]);

            // If several entries carry the marker, the last one becomes the starting entry.
            if (isStartContents) {
                url_path = UrlList.get(UrlList.size() - 1);
                video_Path = PathList.get(PathList.size() - 1);

            }
        }


        // Creates the parent directory of each target file so the download task can write into it;
        // the cut is taken at the last slash of the full path, so "movies/a.mp4" yields the base
        // path plus "movies".
        for (int i = 0; i < PathListStr.length; i++) {
            if (NDKActivity.BSC_Activity.getNDKPathinfo().getSdcardLocation() == NDKPathinfo.INNERCARD) {
                String ogpath = NDKActivity.BSC_Activity.getNDKPathinfo().getOgPath() + PathListStr[i];

                ogpath = ogpath.substring(0, ogpath.lastIndexOf("/"));


                if (!new File(ogpath).exists()) {
                    new File(ogpath).mkdirs();
                }

            } else {

                String ogpath = NDKActivity.BSC_Activity.getNDKPathinfo().getExsdcardCachepath() + PathListStr[i];

                ogpath = ogpath.substring(0, ogpath.lastIndexOf("/"));

                if (!new File(ogpath).exists()) {
                    new File(ogpath).mkdirs();
                }
            }
        }


        // With no marked entry, playback starts at the first entry.
        if (url_path.length() == 0 || video_Path.length() == 0) {

            url_path = UrlList.get(0);
            video_Path = PathList.get(0);

        }

        Audio_Manager = (AudioManager) context_.getSystemService((Context.AUDIO_SERVICE));
        // Unmutes the music stream, which the player is also set to use.
        Audio_Manager.setStreamMute(AudioManager.STREAM_MUSIC, false);

        isFinish = true;

        // Progress mode 4 is chosen when the file is already on disk, and mode 3 when it still has
        // to be downloaded.
        if (new File(video_Path).exists()) {

            NDKActivity.toggleprogress(4);

        } else {

            NDKActivity.toggleprogress(3);

        }

        // Starts the download only; the player itself is built later by the CanStart callback.
        mediaplayerCreate();

    }

    /**
     * The built-in controller is turned off, so every playback control must come through this
     * class's methods.
     */
    public void setExoPlayer() {
        mExoPlayerView = new SimpleExoPlayerView(NDKActivity.BSC_Activity);
        mExoPlayerView.setUseController(false);
        LayoutParams ExoPlayerLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ExoPlayerLayout.gravity = Gravity.CENTER;
        mExoPlayerView.setLayoutParams(ExoPlayerLayout);
        this.addView(mExoPlayerView);
    }

    /**
     * Builds a fresh player only when the app is in the foreground and not paused; otherwise it
     * just sets isWaitingPlay, and setresume performs this first prepare later.
     */
    public void setPlayer(DownloadAndEncryptFileTask download) {

        if (KidsWORLDConfig.isForeground(context) && !NDKActivity.isPause) {

            FileWriteRead.Log("i", "!!!!!!!", "!!!!!! PAUSE AND RESUME VIDEO PLAY REQUEST IS NOT PAUSE");

            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
            TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            LoadControl loadControl = new DefaultLoadControl();
            mExoPlayer = ExoPlayerFactory.newSimpleInstance(NDKActivity.BSC_Activity, trackSelector, loadControl);
            mExoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Registering this view as listener routes state changes and errors to
            // onPlayerStateChanged and onPlayerError.
            mExoPlayer.addListener(this);
            mExoPlayerView.setPlayer(mExoPlayer);

            String Aeskey;

            if (isXorContents) {

                Aeskey = NDKActivity.BSC_Activity.getBluepinKey().getBluepinKey();

            } else {

                Aeskey = NDKActivity.BSC_Activity.getBluepinKey().getMovieKey();
            }

            // The factory receives the download task itself, which lets the data source read the
            // file while it is still being written.
            EncryptedFileDataSourceFactory dataSourceFactory = new EncryptedFileDataSourceFactory(bandwidthMeter,
                    Aeskey, AES.iv, download);

            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            try {
                Uri uri = Uri.fromFile(download.DownloadFile);
                ExoVideoSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);

                // Both reset flags are true, so playback of a new entry starts at its beginning;
                // playWhenReady is then set false, and start() turns it on.
                mExoPlayer.prepare(ExoVideoSource, true, true);
                mExoPlayer.setPlayWhenReady(false);

                start();

                // After a successful prepare, paid-path state is reset and the prev/next buttons
                // are updated for the new entry.
                Mc.resetpaidPath();
                set_prev_next_ui();
            } catch (Exception e) {
            }
        } else {

            isWaitingPlay = true;
            FileWriteRead.Log("i", "!!!!!!!", "!!!!!! PAUSE AND RESUME  VIDEO PLAY REQUEST IS PAUSE");
        }
    }

    /**
     * Saves the position before releasing, since the player is nulled afterwards; until setresume
     * runs, timer ticks skip, and updateResumePosition would throw.
     */
    public void setpause() {

        FileWriteRead.Log("i", "!!!!!", "!!!!!!! PAUSE AND RESUME SET PAUSE");
        updateResumePosition();

        mExoPlayer.setPlayWhenReady(false);
        mExoPlayer.stop();
        mExoPlayer.release();
        mExoPlayer = null;

    }


    /**
     * Returns early when VCF is null; in preview mode both buttons are disabled, and with a single
     * entry both end up disabled.
     */
    public void set_prev_next_ui() {

        if (KidsWORLDConfig.VCF == null) {
            return;
        }

        if (isPreviewPlay) {

            set_preview();

        } else {

            // Prev is enabled unless the current entry is first, and next is enabled unless it is
            // last; both checks use indexOf on video_Path.
            if (PathList.indexOf(video_Path) == 0) {
                FileWriteRead.Log("i", "!!!!!!!!", "!!!!!!!!! SET BTN ISFIRSTFILE PREV DISABLE");
                KidsWORLDConfig.VCF.set_previmg(false);
            } else {

                FileWriteRead.Log("i", "!!!!!!!!", "!!!!!!!!! SET BTN ISNOTFIRSTFILE PREV ENABLE");

                KidsWORLDConfig.VCF.set_previmg(true);
            }
            if (PathList.indexOf(video_Path) == PathList.size() - 1) {
                FileWriteRead.Log("i", "!!!!!!!!", "!!!!!!!!! SET BTN ISLASTFILE NEXT DISABLE");

                KidsWORLDConfig.VCF.set_nextimg(false);
            } else {

                FileWriteRead.Log("i", "!!!!!!!!", "!!!!!!!!! SET BTN ISNOTLASTFILE NEXT ENABLE");
                KidsWORLDConfig.VCF.set_nextimg(true);
            }
        }

    }

    /**
     * releasevideo(false) drops the old player and source but keeps DownloadModule and its file,
     * so the rebuilt source reads the same partial download.
     */
    public void setresume() {

        releasevideo(false);

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        LoadControl loadControl = new DefaultLoadControl();
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(NDKActivity.BSC_Activity, trackSelector, loadControl);
        mExoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mExoPlayer.addListener(this);
        mExoPlayerView.setPlayer(mExoPlayer);

        String Aeskey;

        if (isXorContents) {

            Aeskey = NDKActivity.BSC_Activity.getBluepinKey().getBluepinKey();

        } else {

            Aeskey = NDKActivity.BSC_Activity.getBluepinKey().getMovieKey();
        }

        EncryptedFileDataSourceFactory dataSourceFactory = new EncryptedFileDataSourceFactory(bandwidthMeter,
                Aeskey, AES.iv, DownloadModule);

        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        try {

            Uri uri = Uri.fromFile(DownloadModule.DownloadFile);
            ExoVideoSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);

            // A request that was deferred in setPlayer gets its first full prepare here; otherwise
            // the saved window and position are applied before preparing with resetPosition false,
            // so the seek is kept.
            if (isWaitingPlay) {
                mExoPlayer.prepare(ExoVideoSource, true, true);
                Mc.resetpaidPath();
                set_prev_next_ui();
            } else {
                mExoPlayer.seekTo(resumeWindow, resumePosition);
                mExoPlayer.prepare(ExoVideoSource, false, false);
            }
            // Cleared before start(), so a later pause and resume seeks back instead of
            // restarting.
            isWaitingPlay = false;
            mExoPlayer.setPlayWhenReady(false);
            start();

        } catch (Exception e) {
        }
    }

    /**
     * Moves by Change_Time milliseconds and clamps the target: at 5000 ms with -10000 the target
     * is 0; with duration 60000 at 55000 and +10000 it is 59999.
     */
    public boolean Seek_Position(int Change_Time) {

        if (!nowLoading) {

            try {
                // Playback is left paused even when the seek succeeds; the caller must resume it.
                mExoPlayer.setPlayWhenReady(false);


                if (Change_Time < 0) {
                    if (mExoPlayer.getCurrentPosition() + Change_Time < 0) {
                        cur_time = 0;
                    } else {
                        cur_time = (int) mExoPlayer.getCurrentPosition() + Change_Time;
                    }
                } else {

                    if (mExoPlayer.getCurrentPosition() + Change_Time >= mExoPlayer.getDuration()) {
                        cur_time = (int) mExoPlayer.getDuration() - 1;
                    } else {
                        cur_time = (int) mExoPlayer.getCurrentPosition() + Change_Time;
                    }

                }

                // Returns doseek's answer; false also comes back while loading or on any
                // exception.
                return doseek((long) cur_time);

            } catch (Exception e) {

                return false;
            }

        }

        return false;
    }


    /**
     * Seeks within resumeWindow only when iscanseek says the target bytes are already downloaded;
     * otherwise the position is unchanged.
     */
    public boolean doseek(long seekpos) {

        boolean iscanseek = iscanseek(seekpos);

        if (iscanseek) {

            mExoPlayer.seekTo(resumeWindow, seekpos);

        }

        return iscanseek;
    }

    /**
     * Takes the wake lock if it is not held, then creates the timer only when none exists, so
     * repeated calls never stack timers.
     */
    public void startUpdateTimer() {

        if (!WakeLockManager.getInstance().isHeld()) {

            NDKActivity.locksleep();

        }

        if (updateTimerTask == null && timer == null) {

            updateTimerTask = new TimerTask() {

                // Runs on the Timer thread, so all UI work goes through prevtimeoutHandler and
                // timeHandle messages.
                public void run() {

                    if (mExoPlayer != null) {

                        try {

                            if (mExoPlayer.getPlayWhenReady() && !isNowBuffering) {

                                long cur_time = SystemClock.elapsedRealtime();
                                // The countdown text is refreshed only during preview, while time
                                // remains, and at most once per 100 ms.
                                if (isPreviewPlay && preplaytimelimit - mExoPlayer.getCurrentPosition() > 0 && cur_time - preplaymsgchecktime > 100) {

                                    // Long division drops the fraction: 11700 remaining ms gives
                                    // "11".
                                    String str_time = "" + (preplaytimelimit - mExoPlayer.getCurrentPosition()) / 1000;

                                    if (str_time.contains(".")) {
                                        str_time = str_time.substring(0, str_time.indexOf("."));
                                    }

                                    if (KidsWORLDConfig.VCF != null && KidsWORLDConfig.VCF.txt_preview != null) {

                                        String msg = String.format(NDKActivity.getLocalizedString("previewtimeout"), Integer.valueOf(str_time));

                                        int firstindex = -1;
                                        int lastindex = -1;

                                        // Scans for digits: the first digit sets firstindex and
                                        // the second sets lastindex to its index plus 2. A "11" at
                                        // indices 10 and 11 gives a span of 10 to 13.
                                        for (int i = 0; i < msg.length(); i++) {

                                            try {

                                                String str_index = String.valueOf(msg.charAt(i));

                                                // throws for non-digit characters, which are skipped
                                                Integer.valueOf(str_index);

                                                if (firstindex == -1) {

                                                    firstindex = i;

                                                } else {

                                                    lastindex = i + 2;

                                                }

                                                if (lastindex != -1 && firstindex != -1) {

                                                    break;
                                                }
                                            } catch (Exception e) {

                                            }
                                        }

                                        // With only one digit in the message, the highlight covers
                                        // just that digit: firstindex 10 gives lastindex 11.
                                        if (firstindex != -1 && lastindex == -1) {

                                            lastindex = firstindex + 1;
                                        }

                                        Bundle bd = new Bundle();

                                        bd.putString("MSG",msg);

                                        bd.putInt("FIRSTINDEX",firstindex);

                                        bd.putInt("LASTINDEX",lastindex);

                                        Message m = new Message();

                                        m.setData(bd);

                                        prevtimeoutHandler.sendMessage(m);
                                    }

                                    // Updated only on the ticks that pass the 100 ms check above.
                                    preplaymsgchecktime = cur_time;
                                }

                                // The 0.1 step is added once per 90 ms tick while playing.
                                play_time += (float) 0.1;

                                Mc.ReduceCoin(play_time, video_Path, isPreviewPlay);
                            }

                            try {

                                // The block-local cur_time above is out of scope here, so this
                                // writes the field with the player position.
                                cur_time = (int) mExoPlayer.getCurrentPosition();


                            } catch (IllegalStateException e) {

                            }

                            // arg1 carries the position and arg2 the duration; if timeHandle is
                            // unset, the outer catch swallows the failure and the tick is lost.
                            Message msg = new Message();
                            msg.arg1 = cur_time;

                            msg.arg2 = (int) mExoPlayer.getDuration();

                            timeHandle.sendMessage(msg);

                        } catch (Exception e) {
                        }
                    }
                }
            };

            timer = new Timer();

            // Runs right away and then every 90 ms.
            timer.schedule(updateTimerTask, 0, 90);
        }
    }

    /**
     * Releases the wake lock and cancels the timer, nulling both fields so startUpdateTimer can
     * create a new timer later.
     */
    public void StopUpdateTimer() {

        if (WakeLockManager.getInstance().isHeld()) {

            NDKActivity.unlocksleep();

        }

        if (timer != null) {

            timer.cancel();
            timer = null;
        }

        if (updateTimerTask != null) {

            updateTimerTask.cancel();
            updateTimerTask = null;

        }

    }

    public void removeCallback() {


    }

    /**
     * With deletefile false, only the watchdog, player and media source go, so setresume and
     * CanStart can rebuild on the same download; with true, the download task, its file and the
     * resume position go as well.
     */
    public void releasevideo(boolean deletefile) {

        if (buffendHandler != null) {

            buffendHandler.removeMessages(0);

        }

        if (mExoPlayer != null) {

            // The field is released but not nulled; setPlayer and setresume replace it.
            mExoPlayer.release();

        }

        if (DownloadModule != null && deletefile) {

            DownloadModule.isCanRunning = false;

            DownloadModule.deletetempfile();

            if (DownloadModule.DownloadConnect != null) {
                final HttpURLConnection connection = DownloadModule.DownloadConnect;
                // disconnect runs on its own thread because HttpURLConnection network work is not
                // allowed on the Android main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            connection.disconnect();
                        } catch (Exception e) {

                        }
                    }
                }).start();
            }

            DownloadModule.closeDownloadFile();

            DownloadModule = null;
        }

        if (ExoVideoSource != null) {

            ExoVideoSource.releaseSource();
            ExoVideoSource = null;

        }

        FileWriteRead.Log("i", "!!!!!!!!", "!!!!!!!! RELEASE VIDEO COMPLETE");


        // A deleted file means the next playback starts from the beginning, so the saved position
        // is cleared too.
        if (deletefile) {

            resumeWindow = 0;
            resumePosition = 0;

        }
    }

    /**
     * Requires a live player; it is called from setpause before release.
     */
    public void updateResumePosition() {
        resumeWindow = mExoPlayer.getCurrentWindowIndex();
        resumePosition = mExoPlayer.getCurrentPosition();

    }

    /**
     * Reads the file up to its first newline. If that contains "ftyp", it calls encrypt.movie on
     * the file in its own directory with the same name in and out and flag 0, and returns true. If
     * it contains "kyc" it returns true. A missing or empty file, or one whose readLine returns
     * null and throws, returns false.
     */
    public boolean checkxorandorig() {

        File f = new File(video_Path);
        boolean isxorcontents = false;

        if (f.exists()) {
            try {

                RandomAccessFile reader = new RandomAccessFile(video_Path, "r");

                String firstline = reader.readLine();
                reader.close();

                if (firstline.contains("ftyp")) {

                    isxorcontents = true;

                    encrypt.movie(f.getPath().replace(f.getName(), ""), f.getName(), f.getName(), 0);

                } else if (firstline.contains("kyc")) {

                    isxorcontents = true;
                }

            } catch (Exception e) {
            }
        }

        return isxorcontents;
    }

    @SuppressWarnings("deprecation")
    public void mediaplayerCreate() {

        // Any previous download, file and player are discarded before the watchdog is armed for
        // the new entry.
        releasevideo(true);

        if (buffendHandler != null) {

            buffendHandler.removeMessages(0);

            buffendHandler.sendEmptyMessageDelayed(0, buffendtimer);

        }

        // This check runs before the download task is created with video_Path.
        isXorContents = checkxorandorig();

        DownloadModule
                = new DownloadAndEncryptFileTask(url_path, new File(video_Path), NDKActivity.BSC_Activity, (int) GetSizeResolution.getinstance().screenWidth, (int) GetSizeResolution.getinstance().screenHeight);

        // Each callback hops to the UI thread with runOnUiThread before touching views or the
        // player.
        DownloadAndEncryptFileTask.OnDownloadCallback callback = new DownloadAndEncryptFileTask.OnDownloadCallback() {

            @Override
            public void CanStart(final DownloadAndEncryptFileTask download) {

                NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Releases the old player but keeps this task, which setPlayer then reads
                        // from.
                        releasevideo(false);

                        setPlayer(download);

                    }
                });

            }

            @Override
            public void SetDownloadPer(final float per, final long totalsize,
                                       final long currentsize) {

                final float downloadper = per;

                NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // Percent text covers only the first 3 MiB (3145728 bytes): with a 10 MiB
                        // total and 1572864 bytes done it shows 0.5 -> "50.0%" -> "50%"; a file of
                        // 3 MiB or less is measured against its whole size.
                        if (currentsize <= 3 * 1048576) {

                            if (NDKActivity.BSC_Activity.progress != null && NDKActivity.BSC_Activity.progress.isShowing()) {

                                String downloadPer = "";

                                // A per of exactly 1 clears the text.
                                if (downloadper == 1) {

                                    downloadPer = "";

                                } else if (3 * 1048576 < totalsize) {

                                    float per = (float) currentsize / (float) (3 * 1048576);

                                    downloadPer = (per * 100) + "%";

                                } else {
                                    float per = (float) currentsize / (float) totalsize;

                                    downloadPer = (per * 100) + "%";

                                }

                                if (downloadPer.contains(".")) {

                                    downloadPer = downloadPer.substring(0, downloadPer.indexOf(".")) + "%";

                                }

                                NDKActivity.BSC_Activity.progress.ChangeText(downloadPer);
                            }
                        }

                        // The seek bar gets the raw fraction on every callback, not just within
                        // the first 3 MiB.
                        if (KidsWORLDConfig.VCF != null && KidsWORLDConfig.VCF.mMovie_Progress_SeekBar != null) {

                            KidsWORLDConfig.VCF.mMovie_Progress_SeekBar
                                    .setdownloadper(downloadper);
                        }
                    }
                });
            }

            @Override
            public void showmessage(final String msg) {

                NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        NDKActivity.ShowDialog(msg, NDKVarDefine.BUTTON_TYPE_YES_DONTREMOVE, NDKVarDefine.NORETURNMSGTAG);

                    }
                });


            }

            // Returns false with no player, true before any position exists, and while playing
            // true only if the data 10 s ahead is already downloaded.
            @Override
            public boolean iscanretry() {

                if (mExoPlayer == null) {

                    return false;

                } else {

                    if (mExoPlayer.getCurrentPosition() > 0) {

                        // retry only while the next 10 seconds are reachable in the downloaded data
                        if (iscanseek(mExoPlayer.getCurrentPosition() + 10000)) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return true;
                    }

                }

            }

            @Override

            public void Error(final int errorcode,
                              final boolean isAlreadyErrorMsgprint) {

                NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Code -999 clears the error flag and does nothing else.
                                if (errorcode == -999) {

                                    isErrorInput = false;
                                } else {

                                    isErrorInput = true;

                                    // While playing, the video ends at once only if it is
                                    // buffering and the next 10 s are missing; otherwise it keeps
                                    // playing downloaded data, and isErrorInput lets
                                    // onPlayerStateChanged end it at the next buffering.
                                    if (mExoPlayer != null && mExoPlayer.getCurrentPosition() > 0) {

                                        if (isNowBuffering && !iscanseek(mExoPlayer.getCurrentPosition() + 10000)) {

                                            FileWriteRead.Log("i", "!!!!!!", "!!!!!!!! ERROR INPUT0 : " + errorcode);

                                            NDKActivity.ShowDialog("notconnect_network", NDKVarDefine.BUTTON_TYPE_YES_DONTREMOVE, NDKVarDefine.NORETURNMSGTAG);

                                            isFinish = true;

                                            Video_Control_Frame.endvideo(false);

                                        } else {

                                            FileWriteRead.Log("i", "!!!!!!", "!!!!!!!! ERROR INPUT1 : " + errorcode);

                                        }

                                    } else {

                                        FileWriteRead.Log("i", "!!!!!!", "!!!!!!!! ERROR INPUT2 : " + errorcode);

                                        // Before any playback position exists, the error goes
                                        // straight to showerror with the task's code and its
                                        // already-printed flag.
                                        showerror(isAlreadyErrorMsgprint, errorcode);
                                    }

                                }
                            }
                        });
                    }
                });


            }
        };

        // The callback is attached before execute so no early callback is missed.
        DownloadModule.SetDownloadCallBack(callback);
        DownloadModule.execute();
    }

    /**
     * Passes only the file name to the native coin check; nothing here builds the player.
     */
    public void NextPlay(String Path) {

        NativeMethod.checkcoin(new File(Path).getName());

    }

    public void set_preview() {
        if (KidsWORLDConfig.VCF != null) {
            KidsWORLDConfig.VCF.set_previmg(false);
            KidsWORLDConfig.VCF.set_nextimg(false);
        }
    }

    /**
     * When a preview finishes, playback closes if it was already a preview; otherwise it switches
     * to preview mode. Either path that does not close restarts the current entry through
     * mediaplayerCreate.
     */
    public void startPlay(boolean ispreviewfinish) {

        if (ispreviewfinish) {
            if (isPreviewPlay) {
                Video_Control_Frame.closePlayer();

                return;
            }
            isPreviewPlay = true;
        }
        mediaplayerCreate();
    }

    public float getPlayTime() {
        return play_time;
    }

    public void start() {

        startVideo();

    }

    /**
     * Turns playback on, starts the timer and clears nowLoading, which unlocks seeking and
     * videocomplete.
     */
    public void startVideo() {
        totaltime = mExoPlayer.getDuration();
        recount = 0;
        isFinish = false;

        mExoPlayer.setPlayWhenReady(true);
        startUpdateTimer();

        nowLoading = false;

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {


    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {


    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

        FileWriteRead.Log("i", "!!!!!!!!!", "!!!!!!!!!! PLAYBACKSTATE LOADING : " + isLoading);

    }

    /**
     * Converts milliseconds to microseconds for the seek map: 30000 ms becomes 30000000 µs. If
     * that maps to byte 8000000, seeking needs more than 9048576 bytes downloaded, unless the file
     * is within 100 bytes of moviefilesize.
     */
    public boolean iscanseek(long milliseconds) {

        boolean canseek = false;

        long positionUs = milliseconds * 1000;

        // Returns false while there is no source, no data source or no seek map.
        if (ExoVideoSource != null) {
            EncryptedFileDataSourceFactory fac = (EncryptedFileDataSourceFactory) ExoVideoSource.getDataSource();


            if (fac.dataSource != null && fac.dataSource.seekMap != null) {

                long bytePosition = fac.dataSource.seekMap.getPosition(positionUs);

                long downloadbyte = 0;

                try {
                    downloadbyte = DownloadModule.DownloadAccessFile.length();

                } catch (Exception e) {
                }
                try {
                    if (Math.abs(DownloadModule.moviefilesize - DownloadModule.DownloadAccessFile.length()) < 100) {

                        canseek = true;

                    } else if (downloadbyte > 1048576 + bytePosition) {

                        canseek = true;
                    }
                } catch (Exception e) {
                }
            }
        }

        return canseek;
    }

    /**
     * Moves to the previous entry through videocomplete(false); it does nothing at the first
     * entry.
     */
    public void goPrev() {
        if (PathList.indexOf(video_Path) != 0) {
            this.videocomplete(false);
        }
    }

    public void videocomplete(final boolean isForwardPlay_) {

        isErrorInput = false;

        try {

            // Nothing happens while loading, paused, without audio focus or when recount is -1;
            // the timer is stopped before the foreground check, so a background call still stops
            // it.
            if (recount != -1 && !NDKActivity.isPause && NDKActivity.isAudioFocus && !nowLoading) {
                StopUpdateTimer();
                if (KidsWORLDConfig.isForeground(context)) {

                    if (DownloadModule != null) {

                        // Stops the running download before switching entries.
                        DownloadModule.isCanRunning = false;

                    }

                    if (!isFinish) {

                        play_time = 0;

                    }
                    cur_time = 0;

                    isFinish = true;

                    boolean isCanPlay = false;

                    // nextValue is +1 for forward and -1 for back; isCanPlay stays false at either
                    // end of the list.
                    int nextValue = 1;

                    if (isForwardPlay_ && PathList.size() - 1 > PathList.indexOf(video_Path)) {


                        isCanPlay = true;

                    } else if (!isForwardPlay_ && PathList.indexOf(video_Path) != 0) {


                        isCanPlay = true;
                        nextValue = -1;
                    }

                    boolean isFileExist = false;

                    if (isCanPlay) {


                        // Both indices come from indexOf, so with duplicate entries the first
                        // occurrence is used.
                        url_path = UrlList.get(UrlList.indexOf(url_path) + nextValue);
                        video_Path = PathList.get(PathList.indexOf(video_Path) + nextValue);


                        // Offline, a missing next file ends playback with a network dialog; an
                        // existing one must still pass the contents-memory check.
                        if (!NDKActivity.get_networkstate()) {

                            if (!new File(video_Path).exists()) {

                                FileWriteRead.Log("i", "!!!!!!", "!!!!!! VIDEO COMPLETE FILE : " + video_Path + " Is NOT EXIST");
                                isFinish = true;

                                NDKActivity.ShowDialog("notconnect_network", NDKVarDefine.BUTTON_TYPE_YES_DONTREMOVE, NDKVarDefine.NORETURNMSGTAG);

                                Video_Control_Frame.endvideo(false);

                                return;

                            } else {

                                isFileExist = true;

                                if (!NDKActivity.checkcontentsmemory(video_Path)) {
                                    isFinish = true;
                                    Video_Control_Frame.endvideo(false);
                                    return;
                                }
                            }

                        } else {

                            // Online, a missing next file needs at least 524288 bytes of free
                            // space, or the native movieendbymemory path ends playback.
                            int MAXSIZE = 524288;
                            if (!new File(video_Path).exists()) {

                                if (NDKActivity.getremainsize(false) < MAXSIZE) {

                                    NativeMethod.movieendbymemory();

                                    isFinish = true;

                                    Video_Control_Frame.endvideo(false);
                                    return;

                                }
                            } else {
                                isFileExist = true;

                                if (!NDKActivity.checkcontentsmemory(video_Path)) {
                                    isFinish = true;
                                    Video_Control_Frame.endvideo(false);
                                    return;
                                }
                            }
                        }
                        // Mobile-data consent is asked only for a file that must be downloaded,
                        // when no "networklteok" preference is saved and the network type is not
                        // "WIFI".
                        if (!isFileExist && !FileWriteRead.getPreferences("networklteok", "").equals("true") && !NDKActivity.get_networktype().equals("WIFI")) {

                            ShowLTEdownloadRequestPopup(true);

                        } else {

                            videocomplete_play(isFileExist);

                        }

                    } else {

                        // With no neighbour in the requested direction, playback ends.
                        isFinish = true;
                        Video_Control_Frame.endvideo(false);

                    }
                }
            }
        } catch (IllegalStateException e) {

            // Any exception in the switch ends playback with progress mode 1.
            NDKActivity.toggleprogress(1);

            isFinish = true;

            Video_Control_Frame.endvideo(false);

        } catch (Exception e) {

            NDKActivity.toggleprogress(1);

            isFinish = true;

            Video_Control_Frame.endvideo(false);

        }
    }

    /**
     * With isCallVideoComplete true, the player is stopped and marked buffering, and acceptance
     * continues through videocomplete_play(false). With false, download and playback pause, and
     * acceptance resumes both. Declining ends playback.
     */
    public void ShowLTEdownloadRequestPopup(final boolean isCallVideoComplete) {

        NDKActivityHandler.dialogCaller = new NDKActivityHandler.DialogCallback() {

            @Override
            public void onDialogComplete(String action) {

                if (action.equals("ACTION")) {

                    // Saving the preference makes later checks in videocomplete skip this dialog.
                    FileWriteRead.writePreferences("networklteok", "true", "");

                    if (isCallVideoComplete) {

                        isNowBuffering = false;

                        videocomplete_play(false);

                    } else {

                        if(DownloadModule != null && !DownloadModule.isDownloadComplete) {

                            DownloadModule.isPauseDownload = false;

                        }

                        mExoPlayer.setPlayWhenReady(true);
                    }

                } else {

                    isFinish = true;
                    Video_Control_Frame.endvideo(false);

                }

            }
        };


        if (mExoPlayer != null) {

            if (isCallVideoComplete) {

                // Setting isNowBuffering here makes the timer skip coin charging while the dialog
                // is open.
                isNowBuffering = true;

                mExoPlayer.stop();

            } else {
                if(DownloadModule != null && !DownloadModule.isDownloadComplete) {

                    DownloadModule.isPauseDownload = true;

                }
                mExoPlayer.setPlayWhenReady(false);

            }

        }
        NDKActivity.ShowDialogFromJava("requestltedownload", NDKVarDefine.BUTTON_TYPE_YESNO, "ACTION", NDKActivityHandler.dialogCaller, true);
    }

    /**
     * Sets nowLoading so seeks and further completions are refused, detaches the player from the
     * view, and after 500 ms hands the file to NextPlay only if the movie display is still
     * current.
     */
    public void videocomplete_play(boolean isFileExist) {

        nowLoading = true;

        if (mExoPlayerView != null) {
            mExoPlayerView.setPlayer(null);
        }

        if (KidsWORLDConfig.VCF != null && KidsWORLDConfig.VCF.layouthandler != null) {

            KidsWORLDConfig.VCF.layouthandler.sendEmptyMessage(0);

        }

        if (!isFileExist) {

            NDKActivity.toggleprogress(3);

        } else {

            NDKActivity.toggleprogress(4);

        }

        // This Handler binds to the calling thread's looper, so the delayed check runs on that
        // thread.
        Handler loading_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (NDKVarDefine.CUR_DISPLAY_STATUS != NDKVarDefine.MOVIE_DISPLAY) {
                    NDKActivity.toggleprogress(1);

                } else {

                    NextPlay(video_Path);

                }
            }
        };

        loading_handler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        FileWriteRead.Log("i", "!!!!!!!", "!!!!!!!!!!!! PLAYBACKSTATE : " + playbackState);

        // After the back key, all state changes are ignored so no dialog or restart follows.
        if (!isBackKeyPress) {
            if (playbackState == ExoPlayer.STATE_READY) {

                FileWriteRead.Log("i", "!!!!!", "!!!!!!!! BUFF END1");

                // Reaching READY cancels the buffering watchdog.
                buffendHandler.removeMessages(0);

                if (isNowBuffering) {

                    // After buffering in preview mode with the seek bar still enabled, a one-time
                    // notice is shown and seeking is locked.
                    if (isPreviewPlay && KidsWORLDConfig.VCF != null && KidsWORLDConfig.VCF.mMovie_Progress_SeekBar != null
                            && KidsWORLDConfig.VCF.mMovie_Progress_SeekBar.isEnabled()) {

                        NDKActivity.ShowDialog("ispreviewplayon", 4, -1);

                        KidsWORLDConfig.VCF.mMovie_Progress_SeekBar.setEnabled(false);

                        KidsWORLDConfig.VCF.set_preview(true);

                    }

                    NDKActivity.toggleprogress(1);
                }

                if (isAddBlackView) {

                    isAddBlackView = false;

                    removeView(BlackView);

                }

                isNowBuffering = false;



            } else if (playbackState == ExoPlayer.STATE_BUFFERING) {

                FileWriteRead.Log("i", "!!!!!", "!!!!!!!! BUFF START");

                // Each buffering start re-arms the 90 s watchdog from zero.
                buffendHandler.removeMessages(0);

                buffendHandler.sendEmptyMessageDelayed(0, buffendtimer);

                isNowBuffering = true;

                // A progress indicator is shown only if none exists yet.
                if (NDKActivity.BSC_Activity.progress == null) {

                    NDKActivity.toggleprogress(4);

                }

                // After an earlier download error, buffering ends playback when the data 10 s
                // ahead is not downloaded.
                if (isErrorInput && mExoPlayer != null && mExoPlayer.getCurrentPosition() > 0 && !iscanseek(mExoPlayer.getCurrentPosition() + 10000)) {


                    isFinish = true;

                    NDKActivity.ShowDialog("notconnect_network", NDKVarDefine.BUTTON_TYPE_YES, NDKVarDefine.NORETURNMSGTAG);

                    Video_Control_Frame.endvideo(false);

                }
            }else if (playbackState == ExoPlayer.STATE_ENDED) {
                FileWriteRead.Log("i", "!!!!!", "!!!!!!!! BUFF END2");

                buffendHandler.removeMessages(0);

                // Any existing BlackView is removed first, because adding a view that already has
                // a parent throws.
                for (int i = 0; i < this.getChildCount(); i++) {

                    if (this.getChildAt(i).equals(BlackView)) {

                        this.removeView(BlackView);

                        break;

                    }

                }

                isNowBuffering = false;

                this.addView(BlackView);

                isAddBlackView = true;

                // Ending moves forward to the next entry, which ends playback when this is the
                // last one.
                videocomplete(true);

            } else if (playbackState == ExoPlayer.STATE_IDLE) {

                FileWriteRead.Log("i", "!!!!!", "!!!!!!!! BUFF END3");
                buffendHandler.removeMessages(0);

            }
        }
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    /**
     * Every player error goes to showerror with code 0, which selects the "moviefileerror" dialog.
     */
    @Override
    public void onPlayerError(final ExoPlaybackException error) {

        if (!isBackKeyPress) {

            FileWriteRead.Log("i", "!!!!!", "!!!!!!!! BUFF END4");

            if (error != null) {

                isErrorInput = true;

                FileWriteRead.Log("i", "!!!!!!", "!!!!!!!!! MOVIE ERROR : " + error.toString());

                showerror(false, 0);

            }
        }
    }

    /**
     * Picks the dialog by code: -1 and -2 give "notconnect_network", 400 and above (for example
     * 404) give "streamingservererror", and any other code gives "moviefileerror". ignoremsg skips
     * only the dialog.
     */
    public void showerror(final boolean ignoremsg, final int errorcode) {


        // Cancels the watchdog on the instance held in KidsWORLDConfig.vdo, not necessarily on
        // this one.
        if (KidsWORLDConfig.vdo != null && KidsWORLDConfig.vdo.buffendHandler != null) {

            KidsWORLDConfig.vdo.buffendHandler.removeMessages(0);

        }

        if (!isBackKeyPress) {

            if (!ignoremsg) {

                FileWriteRead.Log("i", "!!!!!!!!!", "!!!!!!!!!!! VIDEO SHOWERROR : " + errorcode);

                if (errorcode == -1) {

                    NDKActivity.ShowDialog("notconnect_network", NDKVarDefine.BUTTON_TYPE_YES_DONTREMOVE, NDKVarDefine.NORETURNMSGTAG);

                } else if (errorcode == -2) {

                    NDKActivity.ShowDialog("notconnect_network", NDKVarDefine.BUTTON_TYPE_YES_DONTREMOVE, NDKVarDefine.NORETURNMSGTAG);

                } else if (errorcode >= 400) {

                    NDKActivity.ShowDialog("streamingservererror", NDKVarDefine.BUTTON_TYPE_YES_DONTREMOVE, NDKVarDefine.NORETURNMSGTAG);

                } else {

                    NDKActivity.ShowDialog("moviefileerror", NDKVarDefine.BUTTON_TYPE_YES_DONTREMOVE, NDKVarDefine.NORETURNMSGTAG);

                }
            }

            // The local file is deleted, so a later mediaplayerCreate for this entry finds no file
            // and downloads again.
            File vdo_file = new File(video_Path);

            if (vdo_file.exists()) {
                vdo_file.delete();
            }

            NDKActivity.toggleprogress(1);

            isFinish = true;

            Video_Control_Frame.endvideo(false);

        }


    }

}
