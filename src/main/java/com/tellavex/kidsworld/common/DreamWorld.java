/*
 * Boots the app on top of the native engine's base activity. On a first creation it copies bundled
 * assets into the cache, builds the frame of splash, GL view, hidden interface overlay and loading
 * view, installs a sound manager whose page callbacks drive page tracking and camera messages, and
 * requests music audio focus. Back presses are routed by the shared display status to video, game,
 * ad, web view or viewer handlers, often as a two-press confirm whose first press arms a flag that
 * a 4000 ms timer clears. Lifecycle and audio-focus callbacks pause and resume sound, video and
 * ads, and resuming waits for an unlock broadcast while the keyguard restricts input.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.AudioRecord;
import Bluepin.lib.Config;
import Bluepin.lib.DpadManager;
import Bluepin.lib.FileWriteRead;
import Bluepin.lib.GetSizeResolution;
import Bluepin.lib.HSSoundManager;
import Bluepin.lib.InterfaceFrame;
import Bluepin.lib.NDKActivity;
import Bluepin.lib.NDKActivityHandler;
import Bluepin.lib.NDKVarDefine;
import Bluepin.lib.NativeMethod;
import Bluepin.lib.Splash;
import Bluepin.lib.ViewUnbindHelper;
import Bluepin.lib.WakeLockManager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tellavex.KidsSamsungChina.LocalConifg;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DreamWorld extends NDKActivity {
	
	/**
	 * Set only by onResume while the keyguard restricts input; the receiver unregisters itself and
	 * clears this field when the user unlocks.
	 */
	UnlockReceiver unlockReceiver;
	
	/**
	 * Armed by a first back press (or progress cancel) in interaction or movie display, or while
	 * an update is pending; a second press before the 4000 ms reset closes the content, and a
	 * later press starts over with a toast.
	 */
	private boolean m_ContentsClose;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resets per-launch state inherited from the base activity before anything reads it.
		Prev_Page_Type = -1;
		unlockReceiver = null;

		PauseWatchThread = null;
		WatchThreadAlive = false;
		// A non-null shared activity means an earlier instance already ran in this process; the
		// app is relaunched with a cleared task and the process is killed so the native engine
		// restarts from scratch.
		if(BSC_Activity != null) {
			Intent i = getPackageManager().getLaunchIntentForPackage( getPackageName() );
			i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK );
			startActivity(i);

			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
		// Published before setup because static helpers, the splash and the dialogs below reach
		// the activity through this shared reference.
		BSC_Activity = this;


		// Setup runs only when none of the listed packages is installed; otherwise
		// isRunningProcess has already shown its blocking dialog and no content view is built.
		if(isRunningProcess() == false){
			copy_renamecontents();
			File mainfile = new File(getNDKPathinfo().getCachePath() + "/Data/main.plist");
			if(mainfile.exists()){
				// A main.plist smaller than 10240 bytes is removed before anything reads it;
				// larger ones are kept.
				if(mainfile.length()<10240){
					mainfile.delete();
				}
			}


			// Stores the coin count from the launch extras under DELIVERCOIN only when present (-1
			// means absent); a launch without extras makes getExtras() return null, and the empty
			// catch absorbs the resulting exception.
			try{
				SharedPreferences sharedpref = getSharedPreferences(getPackageName(),MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedpref.edit();
				if(getIntent().getExtras().getInt(KidsWORLDGGHelper.DELIVERCOIN,-1) != -1) {
					editor.putInt(KidsWORLDGGHelper.DELIVERCOIN, getIntent().getExtras().getInt(KidsWORLDGGHelper.DELIVERCOIN));
					editor.commit();
				}
			} catch (Exception e) {
			}

	
			WakeLockManager.createInstance(this);
			// The display must be recorded here because the GL view's layout params below are
			// sized from screenWidth and screenHeight.
			GetSizeResolution.getinstance().setDisplay(getWindowManager().getDefaultDisplay());

			FileWriteRead.Use_Spen_On_SamsungDisplay = KidsWORLDConfig.isUseSpenOnSamsungDisplay();

			FrameLayout.LayoutParams frameparam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
			frameparam.gravity = Gravity.CENTER;
			mainFrame.setLayoutParams(frameparam);
			// MainFrame is the shared handle that the sound manager and the web-view back handler
			// use to add and remove views.
			MainFrame = mainFrame;


			// Created once; the subclass runs the base nextPage and startPage first, then forwards
			// to override_nextPage and override_startPage.
			if(getSoundManager() == null) {
				HSSoundManager hs = new WeakReference<HSSoundManager>(new HSSoundManager(getApplicationContext(), MainFrame) {
					@Override
					public void nextPage() {
						super.nextPage();
						override_nextPage();
					}

					public void startPage(int prevNum, int curNum) {
						super.startPage(prevNum, curNum);
						override_startPage(prevNum, curNum);
					}

					public void onEnterTransitionDidFinish() {
						super.onEnterTransitionDidFinish();
					}
				}).get();
				setSoundManager(hs);
			}

			
			// View order matters: the splash goes on first, the GL view is centred at screen size,
			// the interface overlay is appended last and hidden, then the loading view sits above
			// it; any exception stops onCreate after showing the exit dialog.
			try {
				setContentView(mainFrame);
				mainFrame.addView(Splash.getinstance(BSC_Activity.getApplicationContext(), FileWriteRead.FIRSTSPLASHPATH));
				setContentView(mainFrame);
				getNDKGlview().setGLview(mGLSurfaceView);
				FrameLayout.LayoutParams mGLViewframeparam = new FrameLayout.LayoutParams((int)GetSizeResolution.getinstance().screenWidth,(int)GetSizeResolution.getinstance().screenHeight);
				mGLViewframeparam.gravity = Gravity.CENTER;
				getNDKGlview().getGLview().setLayoutParams(mGLViewframeparam);

				// Resetting before createinstance makes the overlay added here a fresh one bound
				// to this context.
				InterfaceFrame.reset_instance();
				mainFrame.addView(InterfaceFrame.createinstance(getApplicationContext()),mainFrame.getChildCount());
				InterfaceFrame.getinstance().setVisibility(View.GONE);
				mainFrame.addView(ProgressLoading.createInstance(getApplicationContext()));
			}catch (IllegalStateException e){
				exitbmabyerror();
				return;
			}catch (RuntimeException e){
				exitbmabyerror();
				return;
			}catch(Exception e) {
				exitbmabyerror();
				return;
			}

			try {
				// A failure here is only logged and setup continues.
				mIabUtilUtil = new IabUtil(this);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Runs after the views exist: stale list data is removed, sounds are copied, the
			// camera view is set, then data folders are migrated (partly on a background thread).
			delete_localfolder();
			copy_sound();
			getNDKCamera().set_cameraView();
			checkFileDirectory();

			// The D-pad overlay is added only in television UI mode; dispatchKeyEvent forwards
			// arrow and enter keys to it.
			if (((UiModeManager) getSystemService(UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
			{
				mainFrame.addView(DpadManager.createinstance(this));
			}

			NDKActivity activity = NDKActivity.BSC_Activity;
			AudioManager am = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
			// Gains of music-stream focus and transient losses come back through afChangeListener.
			am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			FileWriteRead.writePreferences("networklteok", "false", "");
		}
	}

	/**
	 * Replaces the splash with a fresh one covering the half-built screen, then shows a dialog
	 * whose only action exits the app.
	 */
	public void exitbmabyerror()
	{
		Splash.deleteSplash();
		mainFrame.addView(Splash.getinstance(BSC_Activity.getApplicationContext(), FileWriteRead.FIRSTSPLASHPATH));
		NDKActivityHandler.dialogCaller = new NDKActivityHandler.DialogCallback(){
			@Override
			public void onDialogComplete(String action) {
				exitbma();
			}
		};
		// Clears any earlier dialog reference before the error dialog is requested.
		NDKActivityHandler.al_dlg = null;
		ShowDialogFromJava("exitbyerror",NDKVarDefine.BUTTON_TYPE_YES_DONTREMOVE,"Action",NDKActivityHandler.dialogCaller,false);
	}

	// Moves the old "cache" data folders to ".file" on internal storage and on the SD card
	void checkFileDirectory()
	{
		// True only when the internal folder was moved on this run; it decides whether an existing
		// SD card .file folder may be replaced.
		boolean isInnerCardChange = false;
		try{
			// Swaps "/cache" for "/.file" in the path, e.g. .../Android/data/<package>/cache
			// becomes .../Android/data/<package>/.file; String.replace changes every occurrence.
			File file = new File(getExternalCacheDir().getAbsolutePath().replace("/cache", "/.file"));
			if(!file.exists()){
				File cacheFolder = new File(getExternalCacheDir().getAbsolutePath());
				cacheFolder.renameTo(file);
				isInnerCardChange = true;
				// The cache folder has just been renamed away, so an empty one is recreated at the
				// old path.
				new File(getExternalCacheDir().getAbsolutePath()).mkdirs();
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}

		try{
			if(NDKActivity.getMicroSDCardDirectory(this) != null) {
				final boolean _isInnerCardChange = isInnerCardChange;
				// SD card work runs on its own thread, so onCreate continues without waiting for
				// the renames.
				Thread changeThread = new Thread() {
					public void run() {
						File exFile = new File(NDKActivity.getMicroSDCardDirectory(getApplicationContext()) + "/Android/data/" + getPackageName() + "/cache");
						File newFile = new File(NDKActivity.getMicroSDCardDirectory(getApplicationContext()) + "/Android/data/" + getPackageName() + "/.file");
						// Migration happens only when the old cache holds a Data folder.
						File CheckFile = new File(NDKActivity.getMicroSDCardDirectory(getApplicationContext()) + "/Android/data/" + getPackageName() + "/cache/Data");

						if (_isInnerCardChange == true && exFile.exists() == true && CheckFile.exists() == true) {
							// An existing SD .file folder is first moved aside to "unused_" plus
							// the current date as yyyyMMdd, so the old cache can take its name.
							if (newFile.exists() == true) {
								Date d = new Date();
								SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
								String today = sdf.format(d);
								File tempFolder = new File(NDKActivity.getMicroSDCardDirectory(getApplicationContext()) + "/Android/data/" + getPackageName() + "/unused_" + today);
								File tempNewfile = new File(NDKActivity.getMicroSDCardDirectory(getApplicationContext()) + "/Android/data/" + getPackageName() + "/.file");
								tempNewfile.renameTo(tempFolder);
							}
							exFile.renameTo(newFile);
						} else if (exFile.exists() == true && newFile.exists() == false && CheckFile.exists() == true) {
							exFile.renameTo(newFile);
						}
						new File(NDKActivity.getMicroSDCardDirectory(getApplicationContext()) + "/Android/data/" + getPackageName() + "/cache").mkdirs();
						CreateNoMedia(DreamWorld.this);
					}
				};
				changeThread.start();
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the Data/list folder under the cache resource path on every start.
	 */
	void delete_localfolder(){
		File local_Dir =  new File( getOgCacheReasource() + "/Data/list");
		if(local_Dir.exists() == true) {
			FileWriteRead.Log("i","","!!!!!!!!! LOCALPATH IS EXIST");
			FileWriteRead.deleteFolder(getApplicationContext(), local_Dir.getAbsoluteFile());
		}
	}

	void copy_renamecontents() {
		File outfile = null;
		try {
			// Copy the rename database out of the assets
			String dbpath;
			// The English app name selects the English database; every other name uses the default
			// one.
			if(KidsWORLDConfig.getGCMAppname().equals("KidsWORLD_Eng") == true)
			{
				dbpath = "Dummy/common/renamecontents_eng.sqlite";
				outfile = new File( getOgCacheReasource() + "/renamecontents_eng.sqlite");
			}
			else {
				dbpath = "Dummy/common/renamecontents.sqlite";
				outfile = new File( getOgCacheReasource() + "/renamecontents.sqlite");
			}

			// Copied only when absent, so a complete earlier copy is reused.
			if (outfile.exists() == false) {
				File outDir = new File( getOgCacheReasource());
				if (outDir.exists() == false)
					outDir.mkdirs();
				InputStream is = getAssets().open(dbpath);
				if (is != null) {
					// The buffer is sized by available(); the loop writes whatever each read
					// returns until read gives -1.
					int size = is.available();
					byte buffer[] = new byte[size];
					FileOutputStream fos = new FileOutputStream(outfile);

					for (int c = is.read(buffer); c != -1; c = is.read(buffer)) {
						fos.write(buffer, 0, c);
					}
					fos.close();
					is.close();
				}
			}
		} catch (IOException e) {
			if (outfile != null)
				outfile.delete(); // a part copy would be taken for the database on later starts
		}catch (RuntimeException e) {
			return;
		}catch (Exception e) {
			return;
		}
	}


	AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			// Only transient loss and gain are handled; permanent loss and duck requests cause no
			// action.
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				AudioFocusLost();
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				AudioFocusGain();
			}
		}
	};

	void copy_sound() {

		// With these fixed values (0 < 1) the condition always holds, so each call deletes the
		// sound folder and copies it again.
		int registeredVersion = 0;
		int currentVersion = 1;
		try {
			File outDir = new File(getOgCacheReasource() + "/Dummy/sound");
			if (registeredVersion < currentVersion || outDir.exists()  == false) {
				FileWriteRead.deleteFolder(getApplicationContext(),outDir.getAbsoluteFile());
				String path = "Dummy/sound";

				String list[] = getAssets().list(path);
				for (int i = 0; i < list.length; i++)
				{
					// The folder is created inside the loop, so an empty asset list leaves no
					// folder.
					outDir.mkdirs();
					File soundFile = new File(outDir + "/" + list[i]);

					// Assets whose names contain "_yckim" are not copied.
					if (list[i].contains("_yckim"))
						continue;

					InputStream is = getAssets().open(path + "/" + list[i]);
					if (is != null) {
						int size = is.available();

						// skip files that are already copied with the same size
						if (soundFile.exists() == true && soundFile.length() == size) {
							is.close();
							continue;
						}
						byte buffer[] = new byte[size];
						File outfile = new File(outDir + "/" + list[i]);
						FileOutputStream fos = new FileOutputStream(outfile);

						for (int c = is.read(buffer); c != -1; c = is.read(buffer)) {
							fos.write(buffer, 0, c);
						}
						fos.close();
						is.close();
					}
				}
			}
		} catch (IOException e) {
		} catch (RuntimeException e) {
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Called after the sound manager's own startPage: records each page number once, updates the
	 * current page path and type, and sends camera message 4 for page type 14 or 1 for any other
	 * type.
	 */
	protected void override_startPage(int prevNum, int curNum) {
		int currentPage = NativeMethod.getCurrentPageNumber();
		if (!FileWriteRead.ViewPageList.contains(currentPage)) {
			FileWriteRead.ViewPageList.add(currentPage);
		}

		getNDKPathinfo().setCurrentPagePath(NativeMethod.getCurrentPagePath());
		Prev_Page_Type = NativeMethod.getCurrentPageType();
		is_first_access = false;
		if(NativeMethod.getCurrentPageType() == 14)
			getNDKCamera().getCameraHandler().sendEmptyMessage(4);
		else
			getNDKCamera().getCameraHandler().sendEmptyMessage(1);
	}

	/**
	 * Runs after the sound manager's base nextPage.
	 */
	protected void override_nextPage() {

		onpageEnd();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Keys handled here report true even when nothing acts on them; only unmatched events
		// reach the base dispatch.
		boolean handled = true;
		// Back acts on ACTION_UP only; the down event goes to the base dispatch.
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK && e.getAction() == KeyEvent.ACTION_UP) {
			onBackPressed();
		}
		else if( (e.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || e.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN ) && e.getAction() == KeyEvent.ACTION_UP) {
			try {
				if (KidsWORLDConfig.VCF != null)
					KidsWORLDConfig.VCF.set_Sound_For_Device();
			}catch (Exception ex)
			{}
		} else if (((e.getKeyCode() >= KeyEvent.KEYCODE_DPAD_UP && e.getKeyCode() <= KeyEvent.KEYCODE_DPAD_CENTER)||
							e.getKeyCode() == KeyEvent.KEYCODE_ENTER	) ){
			if (DpadManager.getinstance() != null)
			{
				DpadManager.getinstance().sendDispatchKeyEvent(e);
			}
		} else  {
			handled = super.dispatchKeyEvent(e);
		}
		return handled;
	}

	@Override
	public void onBackPressed(){

		// Back is ignored while a splash exists or the loading view is visible.
		if( Splash.getinstance() != null
				|| (ProgressLoading.getInstance() != null && ProgressLoading.getInstance().getVisibility() == View.VISIBLE)  ) {
		}
		else {
			// An open video view, then an open game view, takes the press before the display
			// status is consulted.
			if (KidsWORLDGGHelper.KWVideoView != null) {
				KidsWORLDGGHelper.KWVideoView.exitvideo();
			} else if (KidsWORLDGGHelper.KWGameView != null) {
				KidsWORLDGGHelper.KWGameViewRemove();
			}else {
				switch(NDKVarDefine.CUR_DISPLAY_STATUS) {
					case NDKVarDefine.BSC_DISPLAY:
						// Only when the native side has no previous page to go back to does the
						// exit toast appear; a second press within 4000 ms lands in BSC_EXIT_TOAST
						// and exits.
						if (Splash.getinstance() == null && NativeMethod.backpressedprevpage() == false) {
							NDKVarDefine.CUR_DISPLAY_STATUS = NDKVarDefine.BSC_EXIT_TOAST;

							ShowDialog(getLocalizedString("toast_exit"), NDKVarDefine.BUTTON_TYPE_TOAST, NDKVarDefine.NORETURNMSGTAG);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// Reverts only if no other status was set during the 4000 ms.
									if (NDKVarDefine.CUR_DISPLAY_STATUS == NDKVarDefine.BSC_EXIT_TOAST)
										NDKVarDefine.CUR_DISPLAY_STATUS = NDKVarDefine.BSC_DISPLAY;
								}
							}, 4000);
						}
						break;
					case NDKVarDefine.INTERACTION_DISPLAY:
						if (Splash.getinstance() == null) {
							// First press toasts and arms m_ContentsClose; a second press within
							// 4000 ms ends the viewer.
							if (!m_ContentsClose) {
								m_ContentsClose = true;
								ShowDialog(getLocalizedString("return_container"), NDKVarDefine.BUTTON_TYPE_TOAST, NDKVarDefine.NORETURNMSGTAG);
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										m_ContentsClose = false;
									}
								}, 4000);
							} else if (m_ContentsClose == true) {
								m_ContentsClose = false;
								NativeMethod.viewerEnd();
							}
						}
						break;
					case NDKVarDefine.MOVIE_DISPLAY:
						// Back is ignored until play time passes 2.0.
						if (KidsWORLDConfig.vdo != null && KidsWORLDConfig.vdo.getPlayTime() <= 2.0f)
							return;
						// When the video frame is missing or its screen lock is on, no toast is
						// shown and the press goes straight to the video frame.
						if (m_ContentsClose == false && KidsWORLDConfig.VCF != null && KidsWORLDConfig.VCF.m_isScreenLock == false) {
							m_ContentsClose = true;
							ShowDialog(getLocalizedString("return_container"), NDKVarDefine.BUTTON_TYPE_TOAST, NDKVarDefine.NORETURNMSGTAG);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									m_ContentsClose = false;
								}
							}, 4000);
						} else {
							m_ContentsClose = false;
							Video_Control_Frame.onBackPressed();
						}
						break;
					case NDKVarDefine.BSC_ADVERTISING:
						// Runs on the UI thread; if the ad view consumes the press, the previous
						// page is restored 50 ms later.
						BSC_Activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								KidsWORLDGGHelper.adView.dismissprogressdlg();
								if (KidsWORLDGGHelper.adView.onBackPressed() == true) {
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											NativeMethod.AdvertistingPrevPage();
										}
									}, 50);
								}
							}
						});
						break;
					case NDKVarDefine.BSC_CUSTOMWEBVIEW:
						// If the web view reports the press done, it is removed and the native
						// side told 50 ms later.
						BSC_Activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (KidsWORLDGGHelper.customWebView.onBackPressed() == true) {
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											MainFrame.removeView(KidsWORLDGGHelper.customWebView);
											NativeMethod.closeCustomView();
										}
									}, 50);
								}
							}
						});
						break;
					case NDKVarDefine.BSC_JUMPPAGE:
					{
						// The status is reset at once so repeated presses do not re-enter this
						// case; the jump runs 1050 ms after the ad view accepts the press.
						NDKVarDefine.CUR_DISPLAY_STATUS = NDKVarDefine.BSC_DISPLAY;
						BSC_Activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								if (KidsWORLDGGHelper.adView.onBackPressed() == true) {
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											NativeMethod.AdvertistingJumpPage();
										}
									}, 1050);
								}
							}
						});
						break;
					}
					// Reached by a second back press while the exit toast is active.
					case NDKVarDefine.BSC_EXIT_TOAST:
						exitbma();
						break;
				}
			}
		}
	}

	/**
	 * Acts only after onPause set isPause, so a resume from onResume and one from the unlock
	 * receiver cannot both run.
	 */
	void resuming(){
		if(isPause) {
			isPause = false;
			isAudioFocus = true;
			if(getSoundManager() != null){
				getSoundManager().resume();
			}

			if (KidsWORLDConfig.vdo != null) {
				Video_Control_Frame.onResume();
			}

			if( KidsWORLDGGHelper.adView != null )
				KidsWORLDGGHelper.adView.onResume();

			SetDownloadWatchThread(false);
			// A pending write-permission request is repeated once, then the flag is cleared.
			if (isAskGrantedWritePermission) {
				isAskGrantedWritePermission = false;
				checkPermission(0);
			}
		}
	}
	@Override
	protected void onResume() {
		KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		try {
			MobclickAgent.onResume(this);
		} catch (Exception e){}

		// A finished share on any platform other than "SINA" grants 20 coins; clearing
		// SharePlatform keeps the grant to one per share.
		if(SharePlatform.equals("") == false && SharePlatform.equals("SINA") == false) {
			NativeMethod.setsharecoin(SharePlatform, 20);
			SharePlatform = "";
		}

		// While the lock screen restricts input, resuming waits for ACTION_USER_PRESENT through
		// UnlockReceiver.
		if(keyguardManager.inKeyguardRestrictedInputMode()) {
			IntentFilter unlockReceiverfilter = new IntentFilter();
			unlockReceiverfilter.addAction(Intent.ACTION_USER_PRESENT);
			unlockReceiver = new DreamWorld.UnlockReceiver();
			registerReceiver(unlockReceiver, unlockReceiverfilter);
		}
		else{
			PauseWatchThread = null;
			resuming();
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		// Set first so that resuming will act on the next resume.
		isPause = true;
		try {
			MobclickAgent.onPause(this);
		} catch (Exception e){}
		
		// An active recording is stopped and the native side is told with RECORDER_STOPRECORD.
		if(getSoundManager() != null && getSoundManager().audiorecordManager != null ){
			getSoundManager().audiorecordManager.stop_record();
			NativeMethod.audioPlayerDidFinishPlaying(AudioRecord.RECORDER_STOPRECORD);
		}

			
		if ((KidsWORLDConfig.vdo != null &&  KidsWORLDConfig.vdo.mExoPlayer != null) ) {		
			Video_Control_Frame.onPause();
		}

		if( KidsWORLDGGHelper.adView != null )
			KidsWORLDGGHelper.adView.onPause();

		// The video view is not paused but torn down: it sends its message, is released, unbound
		// and cleared, along with its black backing view.
		if (KidsWORLDGGHelper.KWVideoView != null) {
			if(KidsWORLDGGHelper.blackView != null) {
				ViewUnbindHelper.unbindReferences(KidsWORLDGGHelper.blackView);
				KidsWORLDGGHelper.blackView = null;
			}

			KidsWORLDGGHelper.KWVideoView.sendmsg();
			KidsWORLDGGHelper.KWVideoView.release();
			ViewUnbindHelper.unbindReferences(KidsWORLDGGHelper.KWVideoView);
			KidsWORLDGGHelper.KWVideoView = null;
		}
		KidsWORLDGGHelper.KWGameViewRemove();

		
		if( getSoundManager() != null )
			getSoundManager().pause();
		super.onPause();
	}

	@Override
	public void AudioFocusLost(){
		// Any playing video is paused with its button set to paused, and video and game views are
		// removed before the base handling.
		isAudioFocus = false;
		if (KidsWORLDConfig.vdo != null && KidsWORLDConfig.vdo.mExoPlayer != null ) {
			KidsWORLDConfig.vdo.mExoPlayer.setPlayWhenReady(false);
			KidsWORLDConfig.VCF.btn_setpause();
			unlocksleep();
		}
		KidsWORLDGGHelper.KWVideoRemove();
		KidsWORLDGGHelper.KWGameViewRemove();

		super.AudioFocusLost();
	}

	@Override
	public void AudioFocusGain(){
		// Focus regained while in the background changes nothing.
		if (KidsWORLDConfig.isForeground(this)){
			isAudioFocus = true;
			if (KidsWORLDConfig.vdo != null) {
				if (KidsWORLDConfig.vdo.mExoPlayer != null)
				{
					KidsWORLDConfig.vdo.mExoPlayer.setPlayWhenReady(true);
					KidsWORLDConfig.vdo.startUpdateTimer();
				}
			}

			if (KidsWORLDConfig.vdo != null) {
				// Writes the music stream's current volume back unchanged, then sets the sound
				// manager volume to 0 and lets the video frame resync its sound.
				int nowVolume = ((AudioManager) NDKActivity.BSC_Activity.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
				((AudioManager) NDKActivity.BSC_Activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, nowVolume, 0);
				getSoundManager().setVolume(0.f, "");
				try {
					if (KidsWORLDConfig.VCF != null)
						KidsWORLDConfig.VCF.set_Sound_For_Device();
				}
				catch(Exception e){}
			}

				super.AudioFocusGain();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Billing extras are only logged; RESPONSE_CODE defaults to 0 when missing.
		if (data == null) return;
		int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		FileWriteRead.Log( "d", "BMA", "responseCode" + responseCode);
		FileWriteRead.Log( "d", "BMA", "purchaseData"+purchaseData);
		FileWriteRead.Log( "d", "BMA", "dataSignature"+dataSignature);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private class UnlockReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Resumes once and unregisters itself, so later unlocks do nothing until onResume
			// registers a new receiver.
			if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
				resuming();
				if (unlockReceiver != null) {
					unregisterReceiver(unlockReceiver);
					unlockReceiver = null;
				}
			}
		}
		
	}
	
	
	@Override
	public String get_UuidImpl() {
		// The native id is used when it has at least 32 characters; a shorter one, e.g. 16
		// characters, is replaced by the stored UUID, and DeviceId keeps whichever was chosen.
		NDKActivity.DeviceId = (NativeMethod.getchinaUuid());
		if (NDKActivity.DeviceId.equals("") || NDKActivity.DeviceId.length() < 32)
			NDKActivity.DeviceId = (NDKActivity.mUUID.getUUid());
		return NDKActivity.DeviceId;
	}


	public static void loadItemPrice()
	{
		
	}
	
	/**
	 * Runs on the UI thread and aborts when isRunningProcess detects a listed package, which also
	 * shows its dialog.
	 */
	public static void purchase(final String itemId) {
		Log.i("Purchase", "ItemId : " + itemId);
		BSC_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isRunningProcess()) return;
				mIabUtilUtil.buy_Item(itemId);
			}
		});
	}

	// Shows a blocking dialog when a known cheat tool is installed
	private static boolean isRunningProcess(){
		boolean isreturn = false;
		// Package names separated by semicolons; the installer check's result is scanned for
		// ",true;", and any match counts as detected.
		String hackingpkgName ="cc.cz.madkite.freedom;com.cih.game_cih;cn.mc1.sq;net.gameguardian.plus;";
		String result = KidsWORLDGGHelper.App_Is_Installed(hackingpkgName);
		if(result.contains(",true;")) {
			ContextThemeWrapper cw = new ContextThemeWrapper(NDKActivity.BSC_Activity, Config.dialogTheme);
			if (cw != null && BSC_Activity != null) {
				try {
					AlertDialog.Builder aler = new AlertDialog.Builder(cw);
					String MainMsg = getLocalizedString("message_hacking_popup");
					aler.setMessage(MainMsg);
					aler.setPositiveButton(getLocalizedString("confirm"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Status 9999 matches no case in onBackPressed's switch.
							NDKVarDefine.CUR_DISPLAY_STATUS = 9999;
							BSC_Activity.onBackPressed();
						}
					});
					// Not cancelable, so only the button closes it; text sizes are set after
					// show() because the message view and button exist only then.
					aler.setCancelable(false);
					Dialog al_dlg = aler.create();
					al_dlg.show();
					TextView tv = (TextView) al_dlg.findViewById(android.R.id.message);
					tv.setTextSize(17);
					((AlertDialog) al_dlg).getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(16);
				} catch (Exception e) {
				}
			}
			// Returns true whenever a package is detected, even if the dialog failed to show.
			isreturn = true;
		}
		return isreturn;
	}

	public static void restoreStarPass()
	{
	}

	@Override
	public String getNationalCodeImpl(){
		return LocalConifg.NationalCode;
	}

	@Override
	public int getmarketcodeImpl(){
		return LocalConifg.gcmMarketCode;
	}


	@Override
	public void toggleprogressImpl(int what)
	{
		// Posting through the handler runs the dialog work on the main thread, where that handler
		// was created.
		toggleprogress_Handler.sendEmptyMessage(what);
	}
	
	Handler downloaderActivity_handler = new Handler();
	
	/**
	 * Codes: 0 and 5 show a plain dialog, 1 dismisses and drops it, 2 shows the
	 * purchase-validation text repositioned, 3 shows "nowloading" in circle mode with the video
	 * home button, 4 a plain dialog with that button; other codes are ignored.
	 */
	public Handler toggleprogress_Handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if( msg.what == 0)
				showProgressDialog(0, NDKActivity.getLocalizedString(""), false);
			else if(msg.what == 1) {
				if(progress != null && progress.isShowing())
					progress.dismiss();
				progress = null;
			}
			else if(msg.what == 2) {
				showProgressDialog(2, NDKActivity.getLocalizedString("validatepurchase"), false);
			}
			else if(msg.what == 3){
				showProgressDialog(0, NDKActivity.getLocalizedString("nowloading"), true);
				if( progress != null && progress.isShowing() ) progress.ViewVideoHomebtn();
			}else if(msg.what == 4){
				showProgressDialog(0, NDKActivity.getLocalizedString(""), false);
				if( progress != null && progress.isShowing() ) progress.ViewVideoHomebtn();
			}
			else if(msg.what == 5){
				showProgressDialog(0, NDKActivity.getLocalizedString(""), false);
			}
		}
	};
	
	public void showProgressDialog(int Caller, String message, boolean iscirclemode) {
		// Any dialog already showing is dismissed first, so at most one is on screen.
		if(progress != null && progress.isShowing())
			progress.dismiss();
		try {
			progress = ProgerssDialog.dialogShow(this, message, new ProgerssDialog.OnCancelInterface() {
				@Override
				public void onCancel() {
					// Cancelling during movie display follows the same two-press rule as the back
					// key in MOVIE_DISPLAY.
					if(NDKVarDefine.CUR_DISPLAY_STATUS == NDKVarDefine.MOVIE_DISPLAY && KidsWORLDConfig.vdo != null && KidsWORLDConfig.VCF != null) {
						if (m_ContentsClose == false && KidsWORLDConfig.VCF != null && KidsWORLDConfig.VCF.m_isScreenLock == false) {
							m_ContentsClose = true;
							NDKActivity.ShowDialog(getLocalizedString("return_container"), NDKVarDefine.BUTTON_TYPE_TOAST, NDKVarDefine.NORETURNMSGTAG);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									m_ContentsClose = false;
								}
							}, 4000);
						} else {
							m_ContentsClose = false;
							Video_Control_Frame.onBackPressed();
						}
					}else if (isupdatenewversion) {
						if (!m_ContentsClose) {
							m_ContentsClose = true;
							ShowDialog(getLocalizedString("toast_exit"), NDKVarDefine.BUTTON_TYPE_TOAST, NDKVarDefine.NORETURNMSGTAG);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									m_ContentsClose = false;
								}
							}, 4000);
						} else {
							m_ContentsClose = false;
							NDKActivity.exitbma();
						}
					}
				}
			},iscirclemode);
			// Caller 2 is the purchase-validation dialog, whose text is repositioned.
			if( Caller == 2 )
				progress.TxtPositionForValidation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
