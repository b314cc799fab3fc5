/*
 * Acts as a static bridge that native engine code calls to drive Android UI and platform services.
 * Each UI change is posted to the UI thread with runOnUiThread, and results go back to native code
 * through NativeMethod inside runOnGLThread, so native callbacks run on the render thread.
 * Installed-app checks, intent launches for a store, a browser or another app, and preference
 * reads run through here too. File deletion and content scans run on extra background threads.
 * Static fields hold the one ad view, web view, video view, black cover and game view currently
 * shown. Video and game views slide off screen and are released only after their animation ends.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.Config;
import Bluepin.lib.FileWriteRead;
import Bluepin.lib.GetSizeResolution;
import Bluepin.lib.NDKActivity;
import Bluepin.lib.NDKActivityHandler;
import Bluepin.lib.NDKPathinfo;
import Bluepin.lib.NDKVarDefine;
import Bluepin.lib.NativeMethod;
import Bluepin.lib.SntpClient;
import Bluepin.lib.ViewUnbindHelper;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellavex.KidsSamsungChina.R;

import java.io.File;
import java.util.List;

/**
 * All members are static, so every caller shares the same view fields and dialog selection.
 */
public class KidsWORLDGGHelper {
		
	/**
	 * Holds the ad view while it is shown; removeAdverstingView clears it, but only once the ad
	 * reports it has exited.
	 */
	public static AdvertisingView adView = null;
	/**
	 * Each of the three web view methods overwrites this, so it refers only to the most recently
	 * opened web view.
	 */
	public static CustomWebView customWebView = null;
	/**
	 * Used both as the SharedPreferences key read by getDeliverCoin and as the intent extra name
	 * written by App_Call.
	 */
	public static String DELIVERCOIN = "delivercoin";
	
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of whichever
	 * thread first initializes this class. Message code 0 calls startNextPlay(true); any other
	 * code calls startNextPlay(false).
	 */
	static Handler closeplayer_handler = new Handler() {
		public void handleMessage(Message msg) {

			if(msg.what == 0) { 
				Video_Control_Frame.startNextPlay(true);
			}else {
				Video_Control_Frame.startNextPlay(false);
			}
		}
	};
	public static KidsWORLDVideoView KWVideoView = null;
	public static ImageView blackView = null;
	public static KidsWORLDGameView KWGameView = null;
	/**
	 * Index into the days table {3, 7, 15, 30} used by the auto-clean popup. It is reset to 1 each
	 * time the popup opens.
	 */
	private static int m_SelectIndex = 1;	//자동정리시 
	/**
	 * The try only guards the posting of the runnable. Exceptions thrown later inside run() on the
	 * UI thread are not caught here.
	 */
	public static void addAdverstingView(final String url) {
		try {
			NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
				public void run() {
						adView = new AdvertisingView(NDKActivity.BSC_Activity, url);
						// Sized to the full screen using the width and height from
						// GetSizeResolution, cast from its stored values to int pixels.
						NDKActivity.MainFrame.addView(adView, (int) GetSizeResolution.getinstance().screenWidth, (int) GetSizeResolution.getinstance().screenHeight);
						ViewUnbindHelper.viewChange_FadinFadout(adView, NDKActivity.BSC_Activity.mGLSurfaceView, 0);
				}
			});
		} catch (Exception e1) { }
	}
	
	/**
	 * If the ad has not set m_isAdvertising_Exit, nothing is removed and adView stays set, so a
	 * later call is needed to take it down.
	 */
	public static void removeAdverstingView() {
		NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
			public void run() {
				if(adView != null) {
					if(AdvertisingView.m_isAdvertising_Exit) {
						// Makes the GL surface visible again before the ad is hidden, so the
						// screen is not left without a visible view.
						NDKActivity.BSC_Activity.mGLSurfaceView.setVisibility(View.VISIBLE);
						adView.setVisibility(View.GONE);
						ViewUnbindHelper.unbindReferences(adView);
						NDKActivity.MainFrame.removeView(adView);
						adView = null;				
					}
				}
			}
		});
	}
	
	/**
	 * Opens a full-screen, centered web view built with the three-argument constructor and a false
	 * flag, then fades from the GL surface to it.
	 */
	public static void webView(final String url) { 
		try {
			NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
				public void run() {
					customWebView = new CustomWebView(NDKActivity.BSC_Activity, url, false);		
					FrameLayout.LayoutParams webView_layout = new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					
					
					webView_layout.gravity = Gravity.CENTER;

					NDKActivity.MainFrame.addView(customWebView,webView_layout);
					ViewUnbindHelper.viewChange_FadinFadout(customWebView, NDKActivity.BSC_Activity.mGLSurfaceView, 0);
				}
			});
		} catch (Exception e1) { }
	}
	
	/**
	 * Same layout and fade as webView, but uses the two-argument CustomWebView constructor.
	 */
	public static void brandAppWebView(final String url) {
		try {
			NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
				public void run() {
					customWebView = new CustomWebView(NDKActivity.BSC_Activity, url);		
					FrameLayout.LayoutParams webView_layout = new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					webView_layout.gravity = Gravity.CENTER;
					NDKActivity.MainFrame.addView(customWebView,webView_layout);
					ViewUnbindHelper.viewChange_FadinFadout(customWebView, NDKActivity.BSC_Activity.mGLSurfaceView, 0);
				}
			});
		} catch (Exception e1) { }
	}
	
	/**
	 * The layout is still MATCH_PARENT. The popup's width, height and background alpha go to the
	 * CustomWebView constructor, which does its own sizing.
	 */
	public static void popupWebView(final String url,final String infoVersion,final float width,final float height,final boolean bgAlpha) {
		try {
			NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
				public void run() {
					customWebView = new CustomWebView(NDKActivity.BSC_Activity, url,infoVersion,width, height,bgAlpha);		
					FrameLayout.LayoutParams webView_layout = new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					
					webView_layout.gravity = Gravity.CENTER;

					NDKActivity.MainFrame.addView(customWebView,webView_layout);
					ViewUnbindHelper.viewChange_FadinFadout(customWebView, NDKActivity.BSC_Activity.mGLSurfaceView, 0);
				}
			});
		} catch (Exception e1) { }
	}
	
	/**
	 * Read-once value: if a coin count is stored, the method returns it and resets the entry to
	 * -1. For example, a stored 50 returns 50, and the next call returns -1. A stored value of -1
	 * is treated the same as no value.
	 */
	public static int getDeliverCoin(){

		int coin = -1;

		// Uses the preferences file named after the package name, in private mode.
		SharedPreferences sharedpref = NDKActivity.BSC_Activity.getSharedPreferences(NDKActivity.BSC_Activity.getPackageName(), Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedpref.edit();

		if(sharedpref.getInt(DELIVERCOIN, -1) != -1){

			coin = sharedpref.getInt(DELIVERCOIN, -1);

			editor.putInt(DELIVERCOIN, -1);

			// commit() writes synchronously, so the reset is on disk before the value is returned.
			editor.commit();
		}

		return coin;
	}

	/**
	 * Sends a fixed profile URI with ACTION_SEND if any activity can handle it. Otherwise it opens
	 * a market details page for a fixed package id.
	 */
	public static void open_kakaostory() {

		NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
			public void run() {

				// The new Handler is created on the UI thread, so this posts the work to run on a
				// later pass of the UI loop.
				new Handler().post( new Runnable(){
					public void run() {
						Uri kakaoLinkTestUri = Uri.parse("kakaostory://profile?id=12345678");

						Intent intent = new Intent(android.content.Intent.ACTION_SEND, kakaoLinkTestUri);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						// MATCH_DEFAULT_ONLY counts only activities with the DEFAULT category,
						// which are the ones startActivity can resolve.
						List<ResolveInfo> list = NDKActivity.BSC_Activity.getPackageManager().queryIntentActivities(
								intent,
								PackageManager.MATCH_DEFAULT_ONLY);

						if (list != null && list.size() > 0) {
							// Starting from the application context requires
							// FLAG_ACTIVITY_NEW_TASK, which is set on both intents.
							NDKActivity.BSC_Activity.getApplicationContext().startActivity(intent);
						} else {
							Intent marketIntent = new Intent(Intent.ACTION_VIEW);
							marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

							Uri marketUri = Uri.parse("market://details?id=com.kakao.story");
							marketIntent.setData(marketUri);
							NDKActivity.BSC_Activity.getApplicationContext().startActivity(marketIntent);
						}
					}
				});
			}});
	}

	/**
	 * Runs on the caller's thread. The platform throws SecurityException if the app lacks the
	 * kill-background-processes permission.
	 */
	public static void killBackgroundProcesses(String packagename) {
		ActivityManager am = (ActivityManager)NDKActivity.BSC_Activity.getSystemService(NDKActivity.BSC_Activity.ACTIVITY_SERVICE);
		am.killBackgroundProcesses( packagename  );
	} 
	
	public static void openAppStore(final String packname) {
		NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
			public void run() {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);

				if( "CHINAKIDSWORLD".toUpperCase().equals("SAMSUNG") ) 
				{
					intent.setData(Uri.parse("samsungapps://ProductDetail/" + packname));
				}else { 
					Uri uri = Uri.parse(packname);
					
					String termGoogleStore = "market://";
					String termAmazonStore = "amzn://apps/android?";
					
					if(NDKActivity.BSC_Activity.getmarketcodeImpl() == KidsWORLDConfig.GOOGLESTORE) { 
						if(!packname.startsWith(termGoogleStore) && !packname.startsWith(termAmazonStore)) {
							uri = Uri.parse("market://details?id=" + packname);
						} 
					}else if (NDKActivity.BSC_Activity.getmarketcodeImpl() == KidsWORLDConfig.AMAZONSTORE) { 
						if(!packname.startsWith(termGoogleStore) && !packname.startsWith(termAmazonStore)) {
							uri = Uri.parse("amzn://apps/android?p=" + packname);
						}
					} 
					intent.setData(uri);
				} 
				try {
					NDKActivity.BSC_Activity.getApplicationContext().startActivity(intent);
				} catch (ActivityNotFoundException e) { // no store app on the device
				}
			}
		});
	}
	
	/**
	 * Opens the URL with ACTION_VIEW from the application context, which is why NEW_TASK is added.
	 */
	public static void openWeburlLink(final String url) {
		NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
			public void run() {
				Uri uri = Uri.parse(url);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
				NDKActivity.BSC_Activity.getApplicationContext().startActivity(i);
			}
		});
	}
	
	/**
	 * The lookup runs synchronously on the caller's thread. Only the callback that hands the
	 * result string to native code, keyed by index, is posted to the GL thread.
	 */
	public static void App_Is_Installed(String packageNames,final int index){

		final String installApplist = KidsWORLDGGHelper.App_Is_Installed(packageNames);
		NDKActivity.BSC_Activity.runOnGLThread(new Runnable(){
			public void run(){
				NativeMethod.invokeindexSTRING(index,installApplist);
			}
			});
	}
	
	/**
	 * Returns one "name,true;" or "name,false;" entry per ';'-separated package, in input order.
	 * For example, "a.b;c.d" with only a.b installed gives "a.b,true;c.d,false;". Trailing
	 * separators add no entries, because split drops trailing empty strings.
	 */
	public static String App_Is_Installed(String packageNames) {

		FileWriteRead.Log("d", "BMA install List", "start ");

		String installApplist = "";

		String[] packages = packageNames.split(";");

		for(String packageName : packages){
			try {

				// getApplicationIcon throws NameNotFoundException for a package that is not
				// installed. The catch below turns that into false.
				if(NDKActivity.BSC_Activity.getPackageManager().getApplicationIcon(packageName) != null) {
					installApplist += packageName + "," + "true" +";";
				}else {
					installApplist += packageName + "," + "false" +";";
				}
			} catch (Exception e) {
				installApplist += packageName + "," + "false" +";";
			}
			
		}

		return installApplist;
	}
	
	/**
	 * Launches another app's launch intent, clearing its task first. The coin extra is attached
	 * only when coin is positive. Request code 1234 is what the activity's result callback
	 * receives.
	 */
	public static void App_Call(String packageName, int coin) {

		Intent intent = NDKActivity.BSC_Activity.getPackageManager().getLaunchIntentForPackage(packageName);
		// no launchable activity for this package
		if(intent == null){
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		if(coin > 0){
			intent.putExtra(DELIVERCOIN, coin);
		}

		NDKActivity.BSC_Activity.startActivityForResult(intent, 1234);
	}

	/**
	 * Only stores the index on NDKActivity and switches no threads.
	 */
	public static void setkeypad(final int index)
	{
	    NDKActivity.keypadIndex = index;
	}
	
	
	/**
	 * Normalizes the name and value before sending. Every ".json" and every "_wide" is removed,
	 * wherever it appears, and then only the text after the last '/' is kept. For example,
	 * "menu/home_wide.json" becomes "menu/home" and then "home".
	 */
	public static void send_tracker(String trackertype, String trackername, String trackervalue, int eventvalue) {
		
		FileWriteRead.Log("i", "!!!!!!!", "!!!!!!!! TRACK SEND Type : " + trackertype + ", Name : " + trackername + ", VALUE : " + trackervalue);

		if(trackername.contains(".json")){
			trackername = trackername.replace(".json", "");
		}

		if(trackervalue.contains(".json")){
			trackervalue = trackervalue.replace(".json", "");
		}
		
		if(trackername.contains("_wide")){
			trackername = trackername.replace("_wide", "");
		}

		if(trackervalue.contains("_wide")){
			trackervalue = trackervalue.replace("_wide", "");
		}

		try {

			if(trackername != null && trackername.contains("/")){
				// A trailing '/' leaves an empty string, since the substring starts past the last
				// character.
				trackername = trackername.substring(trackername.lastIndexOf("/") + 1, trackername.length());
			}

			if(trackervalue != null && trackervalue.contains("/")){
				trackervalue = trackervalue.substring(trackervalue.lastIndexOf("/") + 1, trackervalue.length());
			}


		} catch (Exception e) {
	
		}
		NDKActivity.g_Tracker.send_tracker(trackertype, trackername, trackervalue, eventvalue);
	}

	public static void showReviewPopup() {
	}
	
	/**
	 * The network request runs on a new thread because Android forbids network I/O on the main
	 * thread. The result is reported from that thread as a decimal string of epoch milliseconds.
	 */
	public static void SntpConnect() {

		final SntpClient client = new SntpClient();
		
		Thread thread = new Thread(new Runnable () { 
			public void run () {
				if(client.requestTime("kr.pool.ntp.org", 4000)) { 
					// Adds the time elapsed since the NTP reply to the NTP time. For example, NTP
					// time 1,000,000 ms received at elapsedRealtime 5,000, read again at 5,300,
					// gives 1,000,300.
					long now = client.getNtpTime() + SystemClock.elapsedRealtime() - client.getNtpTimeReference();
					NativeMethod.returnntptime(now + "");
				}else { 
					// On failure or after the 4000 ms timeout, the device clock is reported
					// instead.
					NativeMethod.returnntptime(System.currentTimeMillis() + "");
				}
			}
		});
		thread.start();
	}
	
	public static void send_purchasetracker(String transactionId, String purchasename, String purchasesku, String purchasecategory, double price) {
    }
    
	/**
	 * The percent value is passed unchanged to the ProgressLoading singleton on the UI thread.
	 */
	public static void showProgressLoading(final int percent){
		NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {     
			public void run(){
				ProgressLoading.getInstance().start( percent );
				}});
	}

	public static void hideProgressLoading(){
		NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {     
			public void run(){
				ProgressLoading.getInstance().stop();
				}});
		}

	/**
	 * Schedules deletion of a ';'-separated path list. A Handler created on the UI thread fires
	 * after 2000 ms and starts a minimum-priority worker thread. That worker deletes the paths,
	 * notifies native code for each one, sweeps the trash folder, and then may dismiss the
	 * progress dialog and show a finish message.
	 */
	public static void RemoveFileForOtherThread(final String fileList, final boolean isUnUseTownRemove) {

		try {
			NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {     
				public void run() {

					Handler removeContentsTimer = new Handler(new Handler.Callback() {

						public boolean handleMessage(Message message) {
							Thread thread = new Thread() {
								public void run() {
									String[] list = fileList.split(";");

									for(final String path : list) {
										File file = new File(path);

										// Skips any path whose absolute form does not contain the
										// package name.
										if(!file.getAbsolutePath().contains(NDKActivity.BSC_Activity.getPackageName())) {
											continue;
										}

										if(file.exists()) {

											try {
												FileWriteRead.Log("d", "remove file", "Start rmeove contents : " + path);
												
												// An existing file outside the getOgPath() tree is
												// not deleted, but native code is still told below
												// to refresh and drop it.
												if(path.contains(NDKActivity.getNDKPathinfo().getOgPath())) {
													if(file.isFile()) {
														file.delete();
													}else {
														FileWriteRead.deleteFolder(NDKActivity.BSC_Activity, file);
													}
												}

											}catch (Exception e) {
												e.printStackTrace();
											}
											FileWriteRead.Log("d", "remove file", "End rmeove contents : " + path);

											try {

												// Each path is handed to the GL thread separately,
												// so native notifications arrive in list order but
												// after the file work for that path.
												NDKActivity.BSC_Activity.runOnGLThread(new Runnable() { 
													public void run() { 
														NativeMethod.postNotification2("refresh_managed_contents", path);
														NativeMethod.removeManagedContentsList(path);
													} 
												});

											}catch (Exception e) {
												e.printStackTrace();
											}
										}
									}

									FileWriteRead.Log("i", "", "!!!!!!!!!!!! AUTOREMOVE TRASH REMOVE START");

									// The trash folder lives under the external storage path
									// reported by getExsdcard(), inside this package's data
									// directory.
									String trashFolder = NDKActivity.getNDKPathinfo().getExsdcard() + "/Android/data/" + NDKActivity.BSC_Activity.getPackageName() + "/.file/trash";
									File trashfile = new File(trashFolder);

									if(NDKActivity.getSdcardLocation() == NDKPathinfo.EXCARD) { 
										if(NDKActivity.getExcardExist().length() > 0 && trashfile.exists()) { 
											// Passes 10000 ms and the current elapsedRealtime to
											// FileWriteRead before the time-based folder delete.
											FileWriteRead.setDeleteTimeAndCurrentTime(10000L, SystemClock.elapsedRealtime());
											FileWriteRead.deleteFolderForTime(NDKActivity.BSC_Activity, trashfile);
										}
									}

									FileWriteRead.Log("i", "","!!!!!!!!!!!! AUTOREMOVE TRASH REMOVE END : " + FileWriteRead.DeleteCount);

									// When isUnUseTownRemove is true, the progress dialog and the
									// finish message are left alone.
									if (!isUnUseTownRemove) {

										if(NDKActivity.progress != null && NDKActivity.progress.isShowing()) { 
											NDKActivity.progress.dismiss();																			
										}

										// The finish message is shown only if the trash folder is
										// gone after the sweep.
										if(!trashfile.exists()) { 
											NDKActivity.ShowDialog("text_memory_clean_finish", NDKVarDefine.BUTTON_TYPE_YES, NDKVarDefine.NORETURNMSGTAG);
										}																							 
									}
								}
							};
							thread.setPriority(Thread.MIN_PRIORITY);
							thread.start();
							// Returning false lets the Handler's own handleMessage also run. Here
							// that handleMessage does nothing.
							return false;
						}
					});
					// The 2000 ms delay is counted on the UI thread's message queue.
					removeContentsTimer.sendEmptyMessageDelayed(0, 2000);
				}
			});
		} catch (Exception e) { 
			if(NDKActivity.progress != null && NDKActivity.progress.isShowing()) { 
				NDKActivity.progress.dismiss();																			
			}
			e.printStackTrace();
		}
	}

	/**
	 * Walks the Contents folder on a worker thread and reports each found item to native code.
	 * When the walk is done, it posts contentsAutoAddFinish back through the UI thread.
	 */
	public static void ManagedContetnsForOtherThread() {
		try {
			NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {     
				public void run() {
					Thread thread = new Thread() { 
						public void run() {
							FileWriteRead.Log("d","" ,"!!!!!!!!!!!!!!!!!!!    Start!!!!!");
							_ManagedContetnsForOtherThread(new File(NDKActivity.getNDKPathinfo().getExsdcard(), "/Android/data/" + NDKActivity.BSC_Activity.getPackageName() + "/.file/Contents"));
							FileWriteRead.Log("d", "", "!!!!!!!!!!!!!!!!!!!    End!!!!!");

							NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// A zero-delay post still runs on a later pass of the UI loop,
									// after the current runnable returns.
									new Handler().postDelayed( new Runnable(){
										public void run(){
											NativeMethod.contentsAutoAddFinish();
										}
									}, 0);
								}
							});
						}
					};
					thread.start();
				}
			});
		}catch (Exception e) { 
			e.printStackTrace();
		}
	}

	/**
	 * Recursive walk: any path ending in ".mp4" or ".bundle" is reported and not descended into,
	 * even if it is a directory. Other paths are listed and each child is visited. listFiles
	 * returns null for plain files or unreadable folders, which ends that branch.
	 */
	private static void _ManagedContetnsForOtherThread(final File mainFile) { 

		if(!mainFile.getAbsolutePath().endsWith(".mp4") && !mainFile.getAbsolutePath().endsWith(".bundle")) { 
			File[] sub = mainFile.listFiles();

			if(sub != null) { 
				for(File file : sub) {
					_ManagedContetnsForOtherThread(file);
				}
			}
		}else { 
			// Every occurrence of getOgPath() is removed from the absolute path, so native code
			// receives the path relative to that root.
			NativeMethod.contentsAutoAdd(mainFile.getAbsolutePath().replace(NDKActivity.getNDKPathinfo().getOgPath(), ""));
			FileWriteRead.Log("d", "","!!!!!!!!!!!!!!!!!!!" + mainFile.getAbsolutePath().replace(NDKActivity.getNDKPathinfo().getOgPath(), ""));
		}
	} 
	
	public static void writePreferences( final String key, final String value, final String mainkey ){
		FileWriteRead.writePreferences(key, value, mainkey);
	}
	
	public static String getPreferences( final String key, final String mainkey){
		return FileWriteRead.getPreferences(key,mainkey);
	}

	public static void writeOnChargingList(final String key){

		FileWriteRead.writeOnChargingList( key );

	}

	public static void getChargingList(final int invokeindex){
		FileWriteRead.getChargingList( invokeindex );
	}

	public static String getMarketName() {
		return "CHINAKIDSWORLD";
	}
	public static String getAppName() {
		return KidsWORLDConfig.getGCMAppname();
	}
	
	public static void Set_Movie_View(String folderPath, String Filenames, boolean isprevplay){
		Video_Control_Frame.Set_Movie_View(folderPath, Filenames, isprevplay);
	}
	
	/**
	 * Mode 0 plays the next item with true; any other mode uses false. This runs on
	 * closeplayer_handler's thread.
	 */
	public static void closePlayer(int mode) { 
		closeplayer_handler.sendEmptyMessage(mode);
	}
	
	public static boolean KWisGoogleTV(){
		return false;
	}

	/**
	 * Adds the video view, then 200 ms later adds a full-screen black ImageView. Because the black
	 * view is added later, it is drawn above the video view.
	 */
	public static void KWVideoCreate() {
		NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

				KWVideoView = new KidsWORLDVideoView(NDKActivity.BSC_Activity.getApplicationContext());
				NDKActivity.MainFrame.addView(KWVideoView);

				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {

						blackView = new ImageView(NDKActivity.BSC_Activity.getApplicationContext());
						blackView.setBackgroundColor(Color.BLACK);
						NDKActivity.MainFrame.addView(blackView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					}
				}, 200);

			}
		});
	}

	/**
	 * Creates and adds the video view if KWVideoCreate was not called first. No black cover is
	 * added on this path.
	 */
	public static void KWVideoStart(final String localPath,final int type,final String completeId) {

		NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(KWVideoView == null){
					KWVideoView = new KidsWORLDVideoView(NDKActivity.BSC_Activity.getApplicationContext());
					NDKActivity.MainFrame.addView(KWVideoView);
				}
				KWVideoView.start(localPath, type, completeId);

			}
		});

	}
	
	/**
	 * The black cover's unbind is queued on the UI thread before the slide-out runnable, so it
	 * runs first.
	 */
	public static void KWVideoRemove() {
		NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(blackView != null){
					ViewUnbindHelper.unbindReferences(blackView);
					blackView = null;
				}
			}
		});
		// The first null check runs on the caller's thread. The check inside the runnable covers a
		// remove that ran in between.
		if(KWVideoView != null) {
			NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
				public void run() {
					if(KWVideoView == null) return; // an earlier remove has run
					KWVideoView.sendmsg();
					final KidsWORLDVideoView temp = KWVideoView;
					// The field is cleared before the animation starts, so a KWVideoStart during
					// the slide creates a new view instead of reusing this one.
					KWVideoView = null;   
					// Slides the view down by its own measured height over 500 ms. For example, a
					// height of 1080 moves it 1080 px down. fillAfter keeps it there until it is
					// released.
					TranslateAnimation translate = new TranslateAnimation(0, 0, 0, temp.getMeasuredHeight());
					translate.setFillAfter(true);
					translate.setDuration(500);
					translate.setAnimationListener(new AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {

						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {

						}
						
						@Override
						public void onAnimationEnd(Animation animation) {

							// Release and unbind are posted again to the UI thread, so they run
							// after the animation callback returns.
							NDKActivity.BSC_Activity.runOnUiThread(new Runnable() { 		
								public void run() { 
									temp.release();
									ViewUnbindHelper.unbindReferences(temp);
								}
							});
						}
					});
					temp.startAnimation(translate);
				}
			});
		}
		
	}

	/**
	 * Only one game view exists at a time. If one is already open, the call is ignored and the new
	 * url is dropped.
	 */
	public static void KWOpenGameWiew(final String url) {

		NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
			public void run() {
				if(KWGameView  == null){
					KWGameView = new KidsWORLDGameView(NDKActivity.BSC_Activity, url);
					FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					layout.gravity = Gravity.CENTER;
					NDKActivity.MainFrame.addView(KWGameView, layout);
				}
			}
		});

	}

	/**
	 * Uses the same slide-out as KWVideoRemove. The progress dialog is dismissed first, and at the
	 * end the view is hidden and unbound.
	 */
	public static void KWGameViewRemove() {
		if(KWGameView != null) {
			NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
				public void run() {

					if(KWGameView  != null){
						KWGameView.dismissprogressdlg();
						final KidsWORLDGameView temp = KWGameView;
						KWGameView = null;
						TranslateAnimation translate = new TranslateAnimation(0, 0, 0, temp.getMeasuredHeight());
						translate.setFillAfter(true);
						translate.setDuration(500);
						translate.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) { }

							@Override
							public void onAnimationRepeat(Animation animation) { }

							@Override
							public void onAnimationEnd(Animation animation) {

								NDKActivity.BSC_Activity.runOnUiThread(new Runnable() { 		
									public void run() {
										temp.setVisibility(View.GONE);
										ViewUnbindHelper.unbindReferences(temp);
									}
								});
							}
						});
						temp.startAnimation(translate);
						
					}
				}});
		}
	}

	/**
	 * Shows four localized choices mapped to 3, 7, 15 or 30 days. The positive button replaces any
	 * progress dialog and asks native code, on the GL thread, to auto-remove content older than
	 * the chosen number of days.
	 */
	public static void ContentsAutoRemovePopup() { //자동정리 팝업
		final NDKActivity activity = NDKActivity.BSC_Activity;
		
		
		if(activity != null){
			activity.runOnUiThread(new Runnable() {     
				public void run(){

					final String[] items = { 
							activity.getString(KidsWORLDConfig.getIdentifier(activity, "autoclean_item0", "string")), 
							activity.getString(KidsWORLDConfig.getIdentifier(activity, "autoclean_item1", "string")), 
							activity.getString(KidsWORLDConfig.getIdentifier(activity, "autoclean_item2", "string")), 
							activity.getString(KidsWORLDConfig.getIdentifier(activity, "autoclean_item3", "string"))  };
					
					AlertDialog.Builder aler;
					// On API 14 and later, the builder is wrapped in Config.dialogTheme. Older
					// versions use the default dialog style.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					{	
						ContextThemeWrapper cw = new ContextThemeWrapper(NDKActivity.BSC_Activity, Config.dialogTheme);
						aler = new AlertDialog.Builder(cw);
					}
					else
					{
						aler = new AlertDialog.Builder(NDKActivity.BSC_Activity );
					}
					
					View customTitle = View.inflate(NDKActivity.BSC_Activity, R.layout.custom_alert_title, null);
					TextView titletext = (TextView) customTitle.findViewById(R.id.alertTitle);

					titletext.setText(activity.getString(KidsWORLDConfig.getIdentifier(activity, "text_memory_clean", "string")));
					if(titletext != null)
					{
						NDKActivityHandler.initTextSize(titletext, Gravity.LEFT, 20);
						titletext.setGravity(Gravity.LEFT);
					}
					aler.setCustomTitle(customTitle);
					
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(NDKActivity.BSC_Activity,
							R.layout.select_dialog_singlechoice, android.R.id.text1, new String[] {items[0], items[1], items[2], items[3]});
					
					// Assigning inside the argument resets the selection to 1 on every show, so
					// the second item (7 days) is preselected and earlier choices are not
					// remembered.
					aler.setSingleChoiceItems( adapter, m_SelectIndex = 1,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int whichButton) {
									m_SelectIndex = whichButton;
									FileWriteRead.Log("d", "BMA", "ContentsAutoRemovePopup 1 : " + whichButton);
								}
							}).setPositiveButton(activity.getString(KidsWORLDConfig.getIdentifier(activity, "autoclean", "string")), new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int whichButton) {

									if(NDKActivity.progress != null && NDKActivity.progress.isShowing()){
										NDKActivity.progress.dismiss();
									}
									try {
										NDKActivity.progress = ProgerssDialog.dialogShow(NDKActivity.BSC_Activity, NDKActivity.getLocalizedString("deleting_contents"), new ProgerssDialog.OnCancelInterface() {

											@Override
											public void onCancel() {

											}
										},false);

									} catch (Exception e) { 
										e.printStackTrace();
									}

									activity.runOnGLThread(new Runnable() {     
										public void run(){
											int[] days = { 3, 7, 15, 30 };
											// m_SelectIndex is read when the GL runnable runs. For
											// example, picking the third item stores 2, so days[2]
											// sends 15.
											NativeMethod.contentsAutoRemove(days[m_SelectIndex]);
											
										}});
									
									FileWriteRead.Log("d", "BMA", "ContentsAutoRemovePopup 2 : " + m_SelectIndex);
								}
							}).setNegativeButton(activity.getString(KidsWORLDConfig.getIdentifier(activity, "close", "string")), new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int whichButton) {

								}
							});
					aler.setCancelable(true);
					AlertDialog dialog=aler.create();
					dialog.show();
					
					if(dialog.getListView() != null){
						// Scrolls the list to its top row. The checked item is still the one
						// chosen by setSingleChoiceItems.
						dialog.getListView().setSelection(0);
					}
					
					TextView textView = (TextView)dialog.findViewById(android.R.id.message);
					if(textView != null)
					{	
						NDKActivityHandler.initTextSize(textView, Gravity.CENTER, NDKVarDefine.DIALOGMESSAGESIZE);
						textView.setGravity(Gravity.CENTER);
					}
					
					Button btn1 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
					if(btn1 != null)
					{
						NDKActivityHandler.initTextSize(btn1, Gravity.CENTER, NDKVarDefine.DIALOGBUTTONSIZE);
					}
					
					Button btn2 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
					if(btn2 != null)
					{
						NDKActivityHandler.initTextSize(btn2, Gravity.CENTER, NDKVarDefine.DIALOGBUTTONSIZE);
					}
					
				}});
		}
	}
	
	/**
	 * Asks for a coupon code of at most 20 characters, with keyboard suggestions off. OK passes
	 * the text to NativeMethod.requestCoupon on the GL thread. Cancel and outside taps only close
	 * the dialog.
	 */
	public static void CouponInputPopup() { //쿠폰 입력 팝업
		final NDKActivity activity = NDKActivity.BSC_Activity;


		if(activity != null){
			activity.runOnUiThread(new Runnable() {     
				public void run(){

					AlertDialog.Builder aler;
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					{	
						ContextThemeWrapper cw = new ContextThemeWrapper(NDKActivity.BSC_Activity, Config.dialogTheme);
						aler = new AlertDialog.Builder(cw);
					}
					else
					{
						aler = new AlertDialog.Builder(NDKActivity.BSC_Activity );
					}
					
					final EditText couponInput = new EditText( activity );
					couponInput.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );
					couponInput.setFilters( new InputFilter[] { new InputFilter.LengthFilter(20) } );
					couponInput.setGravity( Gravity.CENTER );
					couponInput.setImeOptions( EditorInfo.IME_ACTION_DONE );
					
					aler.setView(couponInput)
					.setTitle(activity.getString(KidsWORLDConfig.getIdentifier(activity, "input_coupon", "string")))
					.setPositiveButton(activity.getString(KidsWORLDConfig.getIdentifier(activity, "ok", "string")), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							
							FileWriteRead.Log("d", "coupon", "" + couponInput.getText().toString());

							activity.runOnGLThread(new Runnable() {
								public void run() {
									// The text is read again here on the GL thread, not taken from
									// the value that was logged.
									NativeMethod.requestCoupon(couponInput.getText().toString());
								}
							});

							}
					}).setNegativeButton(activity.getString(KidsWORLDConfig.getIdentifier(activity, "cancel", "string")), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).setCancelable(true);
					AlertDialog dialog=aler.create();
					dialog.show();
					
					// The title view is found by looking up the platform's "alertTitle" id by name
					// at runtime, because the id is not exposed in android.R.
					TextView textView = (TextView)dialog.findViewById(activity.getResources().getIdentifier("alertTitle", "id", "android"));
					if(textView != null)
					{	
						NDKActivityHandler.initTextSize(textView, Gravity.CENTER, 20);
						textView.setGravity(Gravity.CENTER);
					}
					
					Button btn1 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
					if(btn1 != null)
					{
						NDKActivityHandler.initTextSize(btn1, Gravity.CENTER, NDKVarDefine.DIALOGBUTTONSIZE);
					}
					
					Button btn2 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
					if(btn2 != null)
					{
						NDKActivityHandler.initTextSize(btn2, Gravity.CENTER, NDKVarDefine.DIALOGBUTTONSIZE);
					}
					
				}});
		}
	}


}
