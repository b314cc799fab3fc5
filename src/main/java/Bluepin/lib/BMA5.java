/*
 * Hosts the native bundle viewer in a full-screen activity. onCreate builds the frame, splash and
 * sound manager, then checkCacheDir reads the launch extras to settle the bundle path, storage
 * location and gallery folder, and then createWindows sizes the GL view and adds the interface
 * overlay. Page callbacks from the sound manager feed override_startPage and override_nextPage,
 * which track visited pages and message the camera handler. A back press either flags exit and
 * later tears everything down and kills the process, or, in container mode, closes the viewer,
 * purges cocos2dx and queues a delayed render through BMA5FinishHandler.
 */
package Bluepin.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.bma5.lib.Cocos2dxHelper;
import org.bma5.lib.Cocos2dxRenderer;

public class BMA5 extends NDKActivity {
	/**
	 * App modes read by checkCacheDir and onBackPressed; NONE is assigned only after a single or
	 * download app has been torn down.
	 */
	protected static final int SINGLE_APP = 0;
	protected static final int CONTAINER_APP = 1;
	protected static final int DOWNLOAD_APP = 2;
	protected static final int NONE = -1;

	static Handler createhandler = null;
	/**
	 * Static so finishedCCDirector can post to it. Message 0 finishes the activity, and message 1
	 * runs one native render unless exit has been flagged. It stays null until onCreate has
	 * finished.
	 */
	static Handler BMA5FinishHandler = null;
	protected static int isAppstatus = SINGLE_APP;

	static {
	 	  // Loaded once when the class is initialised, before any NativeMethod call can run.
	 	  System.loadLibrary("bluepin");
	}

	protected void onCreate(android.os.Bundle savedInstanceState) {
		Log.e("BMA wrapper", "Create BMA5 activity");
		super.onCreate(savedInstanceState);

		// A live BSC_Activity means an earlier instance still owns the native state, so its
		// resources are freed, a new BMA5 is started with the current bundle path as its
		// "bundlename" extra, and the current process is killed.
		if(BSC_Activity != null) {
			NativeMethod.removeAllResource();
			Intent intent = new Intent(this, BMA5.class);
			intent.putExtra("bundlename", FileWriteRead.BMA_PATH);
			startActivity(intent); 
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		BSC_Activity = this;

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before setContentView below, because Android rejects it
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		GetSizeResolution.getinstance().setDisplay(getWindowManager().getDefaultDisplay());
		WakeLockManager.createInstance(this);

		FileWriteRead.Use_Spen_On_SamsungDisplay = true;

		android.widget.FrameLayout.LayoutParams frameparam = new android.widget.FrameLayout.LayoutParams( android.widget.FrameLayout.LayoutParams.FILL_PARENT, android.widget.FrameLayout.LayoutParams.FILL_PARENT);
		frameparam.gravity = android.view.Gravity.CENTER;
		mainFrame.setLayoutParams(frameparam);
		MainFrame = mainFrame;
		setContentView(mainFrame);

		// Created only once. The anonymous subclass hooks the page callbacks into
		// override_nextPage and override_startPage.
		if (getSoundManager() == null) {
			WeakReference<HSSoundManager> hs = new WeakReference<HSSoundManager>(new HSSoundManager(getApplicationContext(),NDKActivity.MainFrame) {
				@Override
				public void nextPage() {
					super.nextPage();
					override_nextPage();
				}

				@Override
				public void startPage(int pageNum, int totalPage) {
					// Page starts are ignored once back has been pressed, so a closing viewer
					// neither records pages nor messages the camera.
					if(NDKVarDefine.CUR_DISPLAY_STATUS != NDKVarDefine.BMA_VIEWER_BACKKEY_PRESSED) {
						super.startPage(pageNum,totalPage);
						override_startPage(pageNum,totalPage);
					}
				}

				public void onEnter() {
					super.onEnter();
					// View changes have to run on the UI thread. This reveals the overlay that
					// createWindows left INVISIBLE.
					NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(InterfaceFrame.getinstance() != null && InterfaceFrame.getinstance().getVisibility() == View.INVISIBLE) {
								InterfaceFrame.getinstance().setVisibility(View.VISIBLE);
							}
						}
					});
				}

			});
			setSoundManager(hs.get());
		}

		// If the splash cannot be added, the frame is unbound and set to null.
		try {		
			mainFrame.addView(Splash.getinstance(getApplicationContext(),FileWriteRead.SPLASHPATH));
			ReadPageInfo.ReadPageInfoNull();
		} catch (Exception e) {
			e.printStackTrace();
			if(mainFrame != null) {
				ViewUnbindHelper.unbindReferences(mainFrame);
				mainFrame = null;
			}
		}

		// Cleared on every launch so that pages visited in an earlier session are not counted.
		if(FileWriteRead.ViewPageList == null) {
			FileWriteRead.ViewPageList = new ArrayList<Integer>();
		} else {
			FileWriteRead.ViewPageList.clear();
		}
		// Must follow the sound manager setup, because createWindows attaches an AudioRecord to
		// getSoundManager().
		checkCacheDir();

		WeakReference<Handler> bmaFinish = new WeakReference<Handler>(new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch(msg.what) {
				case 0:
					FileWriteRead.Log("e", "", "******* BMA5FinishHandler.finish");
					// Drops any pending render, such as the one onBackPressed queues for 500 ms
					// later, so it cannot fire after finish.
					BMA5FinishHandler.removeMessages(1);
					finish();
				break;

				case 1:
					FileWriteRead.Log("e", "", " ******* BMA5FinishHandler.call nativeRender ");
					if(FileWriteRead.isexit == false) {
						Cocos2dxRenderer.nativeRender();
					}		
				break;
				}
			}
		});
		BMA5FinishHandler = bmaFinish.get();
	}

	public void checkCacheDir(){
		Log.e("BMA wrapper", "checkCacheDir");
		// The status is forced just before the switch, so the CONTAINER_APP/DOWNLOAD_APP branch is
		// the one taken.
		isAppstatus = CONTAINER_APP;
		switch (isAppstatus) {
		case SINGLE_APP:
			FileWriteRead.assetsTosdcard(getApplicationContext(), "Phonics_PQR.bundle");
			FileWriteRead.aesstatus = true;
			String singleBundlePath = getExternalCacheDir().getAbsolutePath().replace("/cache", "/.file") + "Phonics_PQR.bundle";
			NativeMethod.setAppinfo("USEAES", singleBundlePath, getOgCacheReasource());
			createWindows();
		break;
		case CONTAINER_APP:
		case DOWNLOAD_APP:
			FileWriteRead.isexit = false;
			FileWriteRead.Use_Spen_On_SamsungDisplay = getIntent().getExtras().getBoolean("usespenonsamsungdisplay", false);
			FileWriteRead.photosavefolderpath = getIntent().getExtras().getString("sendtogalleryfolderpath");
			// The folder name falls back to the fixed default when it is null, empty, blank, or
			// contains any character in list. For example, "My/Pics" contains "/" and is replaced,
			// while "My Pics" is kept.
			if(FileWriteRead.photosavefolderpath == null) {
				FileWriteRead.photosavefolderpath = "Kids WORLD";
			} else if(FileWriteRead.photosavefolderpath.equals("")) {
				FileWriteRead.photosavefolderpath = "Kids WORLD";
			} else if(FileWriteRead.photosavefolderpath.trim().equals("")) {
				FileWriteRead.photosavefolderpath = "Kids WORLD";
			} else {
				String[] list = { "/", "*", "\"", ":", "?", "\\", "|", "<", ">" };
				boolean isContain = false;
				for (int i = 0; i < list.length ; i++) {
					if (FileWriteRead.photosavefolderpath.contains(list[i])) {
						isContain = true;
					}
				}
				if(isContain) FileWriteRead.photosavefolderpath = "Kids WORLD";
			}

			// The extra takes priority, and the relaunch in onCreate passes it. Only when it is
			// missing or empty does setBMA_PATH choose the path.
			if(getIntent().getStringExtra("bundlename") != null && getIntent().getStringExtra("bundlename").length() > 0) {
				FileWriteRead.BMA_PATH  = getIntent().getExtras().getString("bundlename");
			} else {
				FileWriteRead.setBMA_PATH();
			}
			// A bundle under the external card root moves the cache onto that card. For example,
			// card "/storage/ext" with bundle "/storage/ext/b.bundle" gives the cache
			// "/storage/ext/Android/data/<package>/cache".
			if( getNDKPathinfo().getExsdcard() != null && FileWriteRead.BMA_PATH.contains(getNDKPathinfo().getExsdcard())) {
				Log.e("","bundle is in the SD card");
				getNDKPathinfo().setSdcardLocation(NDKPathinfo.EXCARD);
				getNDKPathinfo().setCachePath(getNDKPathinfo().getExsdcard() + "/Android/data/" + getPackageName() + "/cache");
			} else {
				getNDKPathinfo().setSdcardLocation(NDKPathinfo.INNERCARD);
			}

			// Trimming a trailing slash lets lastIndexOf find the bundle's own name:
			// "/a/b/c.bundle/" becomes "/a/b/c.bundle", so bundleName is "c.bundle".
			if(FileWriteRead.BMA_PATH.endsWith("/")) {
				FileWriteRead.BMA_PATH = FileWriteRead.BMA_PATH.substring(0,FileWriteRead.BMA_PATH.length()-1);
			}
			String bundleName = FileWriteRead.BMA_PATH.substring(FileWriteRead.BMA_PATH.lastIndexOf("/")+1, FileWriteRead.BMA_PATH.length());
			FileWriteRead.BMA_PATH.substring(0, FileWriteRead.BMA_PATH.length() - bundleName.length() - 1);
			
			FileWriteRead.aesstatus = true;
			// The native side receives the full, trimmed bundle path.
			NativeMethod.setAppinfo("USEAES", FileWriteRead.BMA_PATH, getOgCacheReasource());
			createWindows();
		break;
		}	

		try {
			// getInt gives 0 when the key is absent. The catch covers launches with no extras
			// bundle at all, and in that case videoseek keeps its previous value.
			FileWriteRead.videoseek = getIntent().getExtras().getInt("seek");
		} catch (Exception e) {
		}
	}

	public void createWindows(){
		Log.e("BMA wrapper", "createWindows");
		getNDKGlview().setGLview(mGLSurfaceView);

		// The GL view takes the viewer size rounded to whole pixels and is centred in the frame.
		android.widget.FrameLayout.LayoutParams mGLViewframeparam = new android.widget.FrameLayout.LayoutParams(Math.round(GetSizeResolution.getinstance().GetViewerWidth()), Math.round(GetSizeResolution.getinstance().GetViewerHeight()));
		Log.e("BMA wrapper", "viewer size (width :" + GetSizeResolution.getinstance().GetViewerWidth() + ", height: " + GetSizeResolution.getinstance().GetViewerHeight() + ")");
		Log.e("BMA wrapper", "screen width:" + GetSizeResolution.getinstance().screenWidth + " screen height:" + GetSizeResolution.getinstance().screenHeight);
		mGLViewframeparam.gravity = android.view.Gravity.CENTER;
		getNDKGlview().getGLview().setLayoutParams(mGLViewframeparam);

		try {
			// The overlay is inserted at child index 1 and stays hidden until the sound manager's
			// onEnter shows it.
			mainFrame.addView(InterfaceFrame.createinstance(getApplicationContext()), 1);
			FileWriteRead.Log("e", "BMA", "InterfaceFrame.setVisibility(View.GONE)");
			InterfaceFrame.getinstance().setVisibility(View.INVISIBLE);

			getNDKCamera().set_cameraView();
			getSoundManager().audiorecordManager = new AudioRecord( getSoundManager());
			setdisplayMode(NDKVarDefine.BMA_VIEWER_STARTED);
		} catch (Exception e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(),"Viewer Create Error.", Toast.LENGTH_SHORT).show();
				}
			});
			// On failure the mode becomes BSC_SPLASH and a back press is simulated after 500 ms.
			// In container mode that mode is neither STARTED nor BACKKEY_PRESSED, so onBackPressed
			// runs its teardown branch and purges the window manager.
			setdisplayMode(NDKVarDefine.BSC_SPLASH);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					onBackPressed();
				}
			}, 500);
		}
	}

	public void changeAudioFocus(boolean loseFocus) {
		if (loseFocus) {
			AudioFocusLost();
		} else {
			AudioFocusGain();
		}
	}

	public void finish() {
		super.finish();
	}

	protected void onPause() {
		// When a recording path is set, native code is told the recorder's playback finished
		// before anything pauses.
		if (getSoundManager()!=null) {
			if (getSoundManager().audiorecordManager!=null) {
				if (getSoundManager().audiorecordManager!=null) {
					if (getSoundManager().audiorecordManager.Current_Path.length() > 0) {
						NativeMethod.audioPlayerDidFinishPlaying(AudioRecord.RECORDER_KEY);
					}
				}
			}
		}

		// The GL view and sound are paused before super.onPause, and onResume restores them before
		// super.onResume.
		if (getNDKGlview().getGLview() != null) {
			getNDKGlview().getGLview().onPause();
		}
		
		if (getSoundManager() != null) {
			getSoundManager().pause();
		}

		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
		
		NativeMethod.removeAllResource();
	}

	protected void onResume() {
		if (getNDKGlview().getGLview() != null) {
			getNDKGlview().getGLview().onResume();
		}
		
		if (getSoundManager() != null) {
			getSoundManager().resume();
		}
		
		super.onResume();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	public void override_nextPage(){
		// 페이지를 넘길 때 녹음 멈추고 녹음 상태 초기화
		if(getSoundManager().audiorecordManager != null) {
			getSoundManager().audiorecordManager.stop_record();
			getSoundManager().audiorecordManager.stop_sound();
			getSoundManager().audiorecordManager.Current_Path = "";
		}
		// is_first_access marks the coming page as not yet started; override_startPage clears it
		// again.
		unlocksleep();
		is_first_access = true;
		getNDKCamera().getCameraHandler().sendEmptyMessage(1);
	}

	/**
	 * Each page number is added once, so ViewPageList holds distinct visited pages in first-visit
	 * order.
	 */
	public void override_startPage(int pageNum, int totalPage){
		int currentPage = NativeMethod.getCurrentPageNumber();
		if(!FileWriteRead.ViewPageList.contains(currentPage)) {
			FileWriteRead.ViewPageList.add(currentPage);
		}

		getNDKPathinfo().setCurrentPagePath(NativeMethod.getCurrentPagePath());
		Prev_Page_Type = NativeMethod.getCurrentPageType();
		isSpenSaveMode = NativeMethod.getpaintviewSaveMode();
		is_first_access = false;

		// Page type 14 sends message 4 to the camera handler, and every other type sends message
		// 1.
		if (NativeMethod.getCurrentPageType() == 14) {
			getNDKCamera().getCameraHandler().sendEmptyMessage(4);
		} else {
			getNDKCamera().getCameraHandler().sendEmptyMessage(1);
		}
	}

	public void purgeBluepinActivity() {
		// Each step has its own try so that a failure in one step does not skip the rest of the
		// teardown.
		try {
			if (InterfaceFrame.getinstance() != null) {
				InterfaceFrame.removeView();
			}
		} catch (Exception e) {
		}

		try {
			if (getSoundManager() != null) {
				getSoundManager().audiorecordManager = null;
				getSoundManager().purgeHSSoundManager(NDKActivity.MainFrame);
			}
			setSoundManager(null);
		} catch (Exception e) {
		}

		if (DpadManager.getinstance() != null) {
			DpadManager.getinstance().stopVisibleTimer();
		}

		try {
			GLSurfaceView mGLView = getNDKGlview().getGLview();
			if (mGLView != null) {
				ViewUnbindHelper.unbindReferences(mGLView);
			}
			getNDKGlview().setGLview(null);
		} catch (Exception e) {
		}
	}

	/**
	 * isexit is set before message 0 is posted, so a render message still queued is skipped. This
	 * requires BMA5FinishHandler, which onCreate creates.
	 */
	public static void finishedCCDirector() {
		FileWriteRead.Log("e", "", "******* finishedCCDirector");
		FileWriteRead.isexit = true;
		try {
			if(Splash.getinstance() != null) Splash.getinstance().removeSplashForLibrary();
		} catch (Exception e) {}
		BMA5FinishHandler.sendEmptyMessage(0);
	}

	public void onBackPressed(){
		try {
			switch (isAppstatus) {
			case SINGLE_APP:
			case DOWNLOAD_APP:
			// The first press only flags exit. A press with isexit already true tears down,
			// finishes and kills the process. checkCacheDir resets the flag on every launch.
			if (FileWriteRead.isexit == false) {
				FileWriteRead.isexit = true;
			} else {
				moveTaskToBack(true);
				purgeBluepinActivity();
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				isAppstatus = NONE;
				System.gc();
			}
			break;
			case CONTAINER_APP:
				// Back is ignored while the viewer is running normally or is already closing after
				// a back press. Every other mode tears down.
				if(getdisplayMode() != NDKVarDefine.BMA_VIEWER_STARTED && getdisplayMode() != NDKVarDefine.BMA_VIEWER_BACKKEY_PRESSED) {
					try {
						getSoundManager().endViewer();
					} catch (Exception e) {
					}
					// Splash and closing modes purge the window manager, and any other mode asks
					// native code to finish the viewer.
					if(getdisplayMode() == NDKVarDefine.BSC_SPLASH || getdisplayMode() == NDKVarDefine.BMA_VIEWER_CLOSING) {
						NativeMethod.purgeWndManager();
					} else {
						NativeMethod.finishViewer();
					}
					// Set before the purge so that late startPage callbacks are ignored.
					NDKVarDefine.CUR_DISPLAY_STATUS = NDKVarDefine.BMA_VIEWER_BACKKEY_PRESSED;

					try {
						mainFrame.addView(Splash.getinstance(getApplicationContext(), FileWriteRead.SPLASHPATH));
					} catch (Exception e) {
					}
					Cocos2dxHelper.purgeCocos2dx();
					purgeBluepinActivity();
					// Cleared so that the next onCreate does not take the relaunch-and-kill
					// branch.
					BMA5.BSC_Activity = null;
					// Sends render message 1 after 500 ms; it is skipped if exit has been flagged
					// by then.
					BMA5FinishHandler.sendEmptyMessageDelayed(1, 1 * 500);
				}
				break;
			}
			
		} catch (Exception e) {
		}
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent e) {
		boolean handled = true;
		if( (e.getKeyCode() == KeyEvent.KEYCODE_BACK) && (e.getAction() == KeyEvent.ACTION_DOWN) ) {
			onBackPressed();
		} else if ((e.getKeyCode() >= KeyEvent.KEYCODE_DPAD_UP &&
				e.getKeyCode() <= KeyEvent.KEYCODE_DPAD_CENTER) ||
				e.getKeyCode() == KeyEvent.KEYCODE_ENTER ){
			if( DpadManager.getinstance() == null ) {
				DpadManager.createinstance(this);				
			}
			DpadManager.getinstance().sendDispatchKeyEvent(e);
		} else {
			handled = super.dispatchKeyEvent(e);
		}
		
		return handled;
	}

	public static void destoryViewer(){
		// CallFinish has to run on the GL thread, where the native renderer lives.
		BSC_Activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				CallFinish();
			}
		});
		System.gc();
	}

	public static void CreateNoMediaInSDCard(Context context, String sdCardDir) {
		// A null directory does nothing. The mount broadcast is sent only when .nomedia is newly
		// created, so a second call is silent.
		if (sdCardDir != null) {
			File f = new File(sdCardDir);
			if (!f.exists()) {
				f.mkdirs();
			}
			String Path = sdCardDir + "/.nomedia";
			File f1 = new File(Path);
			if (!f1.exists()) {
				try {
					f1.createNewFile();
					context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + sdCardDir)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
