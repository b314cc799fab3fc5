/*
 * Holds one activity's engine view and process-wide static state, and gives the native side static
 * entry points for dialogs, progress, wake lock, network state, storage size and exit. onCreate
 * builds a frame with the GL view at the bottom, picks the cache path and hands it to
 * NativeMethod, then reads a start town from the intent and checks the storage permission.
 * onResume and onPause forward to NativeMethod around the framework calls. Dialog requests become
 * Bundle messages to NDKActivityHandler.dlg_Handler. Most static helpers reach the activity
 * through BSC_Activity, so it must be set before they run.
 */
package Bluepin.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.widget.FrameLayout;

import com.tellavex.kidsworld.common.IabUtil;
import com.tellavex.kidsworld.common.PermissionActivity;
import com.tellavex.kidsworld.common.ProgerssDialog;

import org.bma5.lib.Cocos2dxGLSurfaceView;

import java.io.File;
import java.util.ArrayList;

// Base activity of the viewer (BMA5) and the container (DreamWorld): holds the engine view and the
// shared state, and is the bridge between the native engine and the Java side.
public class NDKActivity extends Activity {
	static {
		// Runs once, when the class is first initialised, so the library is loaded before onCreate
		// or any static method of this class.
		System.loadLibrary("bluepin");
	}

	/**
	 * Nothing in this class assigns it; getLocalizedString, callsetting, get_networkstate,
	 * get_networktype, getversioncode and openWeburlLink throw NullPointerException while it is
	 * null.
	 */
	public static NDKActivity BSC_Activity = null;
	public static FrameLayout MainFrame = null;
	/**
	 * Set by get_UuidImpl on each call; empty until then.
	 */
	public static String DeviceId = "";
	public static NDKuuid mUUID = new NDKuuid();
	public static String version = "";
	public static String reValidate = "revalidate";
	public static IabUtil mIabUtilUtil = null;
	public static tracker g_Tracker = null;
	public static ProgerssDialog progress = null;

	public static boolean isWideViewer = false;
	public static boolean IsNeedStartPreview = false;
	public static boolean isAudioFocus = true;
	public static boolean isPause = false;
	public static boolean isAskGrantedWritePermission = false;
	public static boolean isConnect_Iap_Server = false;
	public static boolean isSubscriptionUsed = false;
	public static boolean isSendSubscribed = false;
	public static boolean isupdatenewversion = false;
	public static int keypadIndex = 0;
	public static String SharePlatform = "";

	// the town the engine opens at start (from a push notification or the event page)
	public static String TOWN_STARTKEY = "";
	/**
	 * These three are set together from the intent in onCreate. Only the class extra is tested, so
	 * the path and key may be null. Being static, they keep earlier values when a new intent lacks
	 * the class extra.
	 */
	public static String TOWN_STARTPATHWIDE = "";
	public static String TOWN_STARTCLASSNAME = "";

	public static Thread PauseWatchThread = null;
	/**
	 * volatile, so the watch thread's loop sees the false written by SetDownloadWatchThread on
	 * another thread.
	 */
	public static volatile boolean WatchThreadAlive = false;

	/**
	 * Static but rebuilt on every onCreate, so a newer activity replaces the path info, camera and
	 * GL view of an older one.
	 */
	private static NDKPathinfo mPathinfo = null;
	private static NDKCamera mCamera = null;
	private static NDKGlview mGlview = null;
	private static HSSoundManager mSoundManager = null;
	/**
	 * Kept only for BUTTON_TYPE_BANPOPUP dialogs so callbanpopup can show the same text again;
	 * callbanpopup before any ban popup shows an empty message.
	 */
	private static String banPopupMessage = "";

	public FrameLayout mainFrame = null;
	public Cocos2dxGLSurfaceView mGLSurfaceView = null;
	public int Prev_Page_Type = -1;
	/**
	 * Set back to true by onpageEnd.
	 */
	public boolean is_first_access = true;
	public boolean isSpenSaveMode = false;
	/**
	 * One instance is reused; getBluepinKey overwrites its keys on each call.
	 */
	private AES mBluepinKey = new AES();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainFrame = new FrameLayout(this);
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Index 0 keeps the GL view under any view added to the frame later.
		mainFrame.addView(mGLSurfaceView, 0);

		mPathinfo = new NDKPathinfo();
		// Preferences file named after the package, mode 0 (private).
		mPathinfo.initPathInfo(getApplicationContext(), getSharedPreferences(getPackageName(), 0));
		// The external card is used only when it is the chosen location and its path is non-empty,
		// for example "/ext" gives "/ext/Android/data/<package>/.file"; otherwise the internal
		// path is used.
		if (mPathinfo.getSdcardLocation() == NDKPathinfo.EXCARD && mPathinfo.getExsdcard().length() > 0) {
			mPathinfo.setCachePath(mPathinfo.getExsdcard() + "/Android/data/" + getPackageName() + "/.file");
		} else {
			mPathinfo.setCachePath(mPathinfo.getOgPath());
		}
		// The native side gets the path only after the branch above has set it.
		NativeMethod.setcachepath(mPathinfo.getCachePath());
		// Static list created once; a later onCreate keeps the pages already in it.
		if (FileWriteRead.ViewPageList == null) {
			FileWriteRead.ViewPageList = new ArrayList<Integer>();
		}

		mCamera = new NDKCamera(this);
		mGlview = new NDKGlview();
		g_Tracker = new tracker(this);
		try {
			// On NameNotFoundException version keeps its earlier value, empty at first.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		Intent intent = getIntent();
		if (intent != null && intent.getStringExtra(NDKVarDefine.STARTTOWNCLASS) != null) {
			TOWN_STARTCLASSNAME = intent.getStringExtra(NDKVarDefine.STARTTOWNCLASS);
			TOWN_STARTPATHWIDE = intent.getStringExtra(NDKVarDefine.STARTTOWNPATHWIDE);
			TOWN_STARTKEY = intent.getStringExtra(NDKVarDefine.STARTTOWNKEY);
		}

		// Runs on every create; checkPermission returns at once when the storage permission is
		// already granted.
		checkPermission(NDKVarDefine.ACCESS_WRITE_STORAGE_ID);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Native resume runs after the framework resume, and native pause before the framework
		// pause.
		NativeMethod.javaresume();
	}

	@Override
	protected void onPause() {
		NativeMethod.javapause();
		super.onPause();
	}

	public static NDKPathinfo getNDKPathinfo() {
		return mPathinfo;
	}

	public static NDKCamera getNDKCamera() {
		return mCamera;
	}

	public static NDKGlview getNDKGlview() {
		return mGlview;
	}

	public static HSSoundManager getSoundManager() {
		return mSoundManager;
	}

	public static void setSoundManager(HSSoundManager soundManager) {
		mSoundManager = soundManager;
	}

	/**
	 * queueEvent runs the runnable later on the GL renderer thread, not on the caller's thread.
	 */
	public void runOnGLThread(Runnable runnable) {
		mGLSurfaceView.queueEvent(runnable);
	}

	// The content keys come from the engine
	public AES getBluepinKey() {
		// Both keys are read from NativeMethod again on every call, and the same object is
		// returned each time, so an earlier caller's reference sees the newest keys.
		mBluepinKey.setBluepinKey(NativeMethod.getAESKey());
		mBluepinKey.setMovieKey(NativeMethod.getMovieKey());
		return mBluepinKey;
	}

	public String getOgCacheReasource() {
		return getNDKPathinfo().getOgPath();
	}

	public void CreateNoMedia(Context context) {
		BMA5.CreateNoMediaInSDCard(context, getOgCacheReasource());
		if (getNDKPathinfo().getExsdcard().length() > 0) {
			BMA5.CreateNoMediaInSDCard(context, getNDKPathinfo().getExsdcardCachepath());
		}
	}

	public static String getLocalizedString(String key) {
		Context context = BSC_Activity;
		// getIdentifier returns 0 when no string resource has that name; the key then comes back
		// unchanged, so "Low_memory" with no resource shows "Low_memory".
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		return id == 0 ? key : context.getString(id);
	}

	public static void ShowDialog(String msg, int btnType, int tag) {
		if (btnType == NDKVarDefine.BUTTON_TYPE_BANPOPUP) {
			banPopupMessage = msg;
		}
		// Engine dialogs carry no action and can be dismissed by touching outside.
		sendDialog(msg, btnType, tag, null, false);
	}

	public static void ShowDialogFromJava(String msg, int btnType, String action, NDKActivityHandler.DialogCallback callback, boolean notOutsideDismiss) {
		// One static callback slot: a second call before the first dialog answers replaces the
		// first callback.
		NDKActivityHandler.dialogCaller = callback;
		sendDialog(msg, btnType, NDKVarDefine.NORETURNMSGTAG, action, notOutsideDismiss);
	}

	private static void sendDialog(String msg, int btnType, int tag, String action, boolean notOutsideDismiss) {
		Bundle bd = new Bundle();
		// a custom dialog carries JSON that the handler localises itself
		bd.putString("MSG", btnType == NDKVarDefine.BUTTON_TYPE_CUSTOM ? msg : getLocalizedString(msg));
		// ORIMSG keeps the untranslated key beside the localised MSG.
		bd.putString("ORIMSG", msg);
		bd.putInt("BTN_TYPE", btnType);
		bd.putInt("TAG", tag);
		bd.putString("ACTION", action);
		bd.putBoolean("NOTOUTSIDEDISMISS", notOutsideDismiss);
		// obtainMessage takes a pooled Message; the handler shows the dialog on its own looper
		// thread, so callers on other threads can use this.
		Message message = NDKActivityHandler.dlg_Handler.obtainMessage();
		message.setData(bd);
		NDKActivityHandler.dlg_Handler.sendMessage(message);
	}

	public static void callbanpopup() {
		ShowDialog(banPopupMessage, NDKVarDefine.BUTTON_TYPE_BANPOPUP, NDKVarDefine.NORETURNMSGTAG);
	}

	public static void toggleprogress(int what) {
		// The base toggleprogressImpl is empty; only an overriding activity does anything.
		BSC_Activity.toggleprogressImpl(what);
	}

	public void toggleprogressImpl(int what) {
	}

	public String get_UuidImpl() {
		DeviceId = mUUID.getUUid();
		return DeviceId;
	}

	public String getNationalCodeImpl() {
		return "";
	}

	public int getmarketcodeImpl() {
		return 0;
	}

	public static void locksleep() {
		WakeLockManager.getInstance().sendMessage(WakeLockManager.KEEP_SCREEN_ON);
	}

	public static void unlocksleep() {
		WakeLockManager.getInstance().sendMessage(WakeLockManager.KEEP_SCREEN_OFF);
	}

	// Watches the paused app while the engine's background download holds its wake lock
	public static void SetDownloadWatchThread(boolean on) {
		// Turning it on twice starts only one thread; turning it off clears the flag and
		// interrupts the sleep, so the thread returns within a second.
		if (on) {
			if (PauseWatchThread == null) {
				WatchThreadAlive = true;
				PauseWatchThread = new Thread() {
					public void run() {
						while (WatchThreadAlive) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								return;
							}
						}
					}
				};
				PauseWatchThread.start();
			}
		} else {
			WatchThreadAlive = false;
			if (PauseWatchThread != null) {
				PauseWatchThread.interrupt();
			}
			// Cleared so the next call with true starts a fresh thread.
			PauseWatchThread = null;
		}
	}

	public void AudioFocusLost() {
		// The flag changes even when no sound manager exists yet.
		isAudioFocus = false;
		if (getSoundManager() != null) {
			getSoundManager().pause();
		}
	}

	public void AudioFocusGain() {
		isAudioFocus = true;
		if (getSoundManager() != null) {
			getSoundManager().resume();
		}
	}

	// Page-leave work: recording stops, the screen may sleep, the camera closes
	public void onpageEnd() {
		// Recording is stopped only when both the sound manager and its recorder exist.
		if (getSoundManager() != null && getSoundManager().audiorecordManager != null) {
			getSoundManager().audiorecordManager.stop_record();
			getSoundManager().audiorecordManager.stop_sound();
			getSoundManager().audiorecordManager.Current_Path = "";
		}
		unlocksleep();
		is_first_access = true;
		getNDKCamera().getCameraHandler().sendEmptyMessage(1);
	}

	public void checkPermission(int id) {
		String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		// Any id other than camera or microphone maps to the write-storage permission.
		if (id == NDKVarDefine.ACCESS_CAMERA_ID) {
			permission = Manifest.permission.CAMERA;
		} else if (id == NDKVarDefine.ACCESS_MIC_ID) {
			permission = Manifest.permission.RECORD_AUDIO;
		}
		if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// Both storage ids open PermissionActivity; only camera and microphone go through
		// requestPermissions, with the id as request code.
		if (id == NDKVarDefine.ACCESS_WRITE_STORAGE_ID || id == NDKVarDefine.ACCESS_WRITE_STORAGE_ID_FOR_LIB) {
			startActivity(new Intent(this, PermissionActivity.class));
		} else {
			requestPermissions(new String[] { permission }, id);
		}
	}

	public static void callsetting() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + BSC_Activity.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		BSC_Activity.startActivity(intent);
	}

	public static void exitbma() {
		// Native resources go first, then the wake lock manager, then the activity; killProcess
		// ends the process, so nothing after it runs.
		NativeMethod.removeAllResource();
		WakeLockManager.purgeWakeLockManager();
		if (BSC_Activity != null) {
			BSC_Activity.finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static void exitkidsworld() {
		exitbma();
	}

	// The viewer's director ends with the viewer: the engine's answer is BMA5.finishedCCDirector
	public static void CallFinish() {
		BMA5.finishedCCDirector();
	}

	public static boolean get_networkstate() {
		// getActiveNetworkInfo gives null when no network is active, which reads as false.
		NetworkInfo info = ((ConnectivityManager) BSC_Activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String get_networktype() {
		NetworkInfo info = ((ConnectivityManager) BSC_Activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Empty when no network is active, else the type name such as "WIFI" or "MOBILE".
		return info == null ? "" : info.getTypeName();
	}

	// Free space in KB on the SD card (true) or on the internal storage (false)
	public static long getremainsize(boolean isExcard) {
		// mkdirs makes sure StatFs gets an existing path; any exception gives 0. For example,
		// 2147483648 available bytes give 2097152 KB.
		String path = isExcard ? getNDKPathinfo().getExsdcard() : getNDKPathinfo().getOgPath();
		try {
			new File(path).mkdirs();
			return new StatFs(path).getAvailableBytes() / 1024;
		} catch (Exception e) {
			return 0;
		}
	}

	// A movie plays only while its storage keeps 1 MB free
	public static boolean checkcontentsmemory(String path) {
		// A bare file name has no parent, so the check is skipped and true is returned.
		File parent = new File(path).getParentFile();
		// The limit is 1024 * 1024 = 1048576 usable bytes.
		if (parent != null && parent.getUsableSpace() < 1024 * 1024) {
			ShowDialog("Low_memory", NDKVarDefine.BUTTON_TYPE_TOAST, NDKVarDefine.NORETURNMSGTAG);
			return false;
		}
		return true;
	}

	public static String getExcardExist() {
		return getNDKPathinfo().getExsdcard();
	}

	public static int getSdcardLocation() {
		return getNDKPathinfo().getSdcardLocation();
	}

	public static String getMicroSDCardDirectory(Context context) {
		return NDKPathinfo.getMicroSDCardDirectory(context);
	}

	public static int getversioncode() {
		try {
			// versionCode is read on each call; 0 when the package isn't found.
			return BSC_Activity.getPackageManager().getPackageInfo(BSC_Activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static void openWeburlLink(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		BSC_Activity.startActivity(intent);
	}

	public static void loadSplashImage() {
		// Message 2 loads the splash image and message 3 removes it.
		NDKActivityHandler.BMA5Load_Handler.sendEmptyMessage(2);
	}

	public static void removeSplashImage() {
		NDKActivityHandler.BMA5Load_Handler.sendEmptyMessage(3);
	}

	public static void setdisplayMode(int mode) {
		// Stored in a static of NDKVarDefine, so every activity sees the same mode.
		NDKVarDefine.CUR_DISPLAY_STATUS = mode;
	}

	public static int getdisplayMode() {
		return NDKVarDefine.CUR_DISPLAY_STATUS;
	}
}
