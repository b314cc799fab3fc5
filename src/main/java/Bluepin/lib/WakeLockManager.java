/*
 * Reference-counts requests to keep the device awake, one count for general use and one for
 * downloads, behind a process-wide singleton. Callers post one of five codes through sendMessage,
 * and lock_handler applies them in order on the looper of the thread that built the instance. The
 * general lock is a bright-screen lock with ON_AFTER_RELEASE. The download lock is a partial lock
 * that also sets FLAG_KEEP_SCREEN_ON on the activity window and switches NDKActivity's download
 * watch thread. purgeWakeLockManager queues a reset and drops the singleton.
 */
package Bluepin.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class WakeLockManager
{
	private static WakeLockManager singleton = null; 
	
	private PowerManager powerMgr;
	public PowerManager.WakeLock mWakeLock ;
	public PowerManager.WakeLock mWakeLockforDownload;
	
	public int callCount = 0;
	public int Count = 0;
	public int DownloadCount = 0;
	public Window mWindow;
	 
	public static int KEEP_SCREEN_ON = 1000;
	public static int KEEP_SCREEN_OFF = 1001;
	public static int KEEP_SCREEN_RESET = 1002;
	
	public static int KEEP_SCREEN_ON_FOR_DOWNLOAD = 1003;
	public static int KEEP_SCREEN_OFF_FOR_DOWNLOAD = 1004;
	
	private WakeLockManager(Activity activity) 
	{
		
		powerMgr = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		// Each lock is acquired only when it is not already held, so the lock itself is taken at
		// most once and Count or DownloadCount does the counting.
		mWakeLock = powerMgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getName());
		mWakeLockforDownload = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		
		Count = 0;
		DownloadCount = 0;
		mWindow = activity.getWindow();
	}
	
	public Handler lock_handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == KEEP_SCREEN_ON)
			{
				// Every ON request counts, but the lock is acquired only once, e.g. two ON
				// messages give Count 2 and a single acquire.
				Count++;
								Log.d("", "!!!!!!!!!!!!!!!!!!!!!!!!KEEP_SCREEN_ON : "+ Count);
				if(mWakeLock != null)
				{
					if (mWakeLock.isHeld() == false)
					{
						mWakeLock.acquire();
					}
				}
			}
			
			else if (msg.what == KEEP_SCREEN_OFF)
			{
				if(mWakeLock != null)
				{
					// OFF only decrements while the lock is held, and the lock is released when
					// Count reaches 0. For example, with Count at 2 the first OFF leaves the lock
					// held at 1 and the second releases it at 0.
					if (mWakeLock.isHeld() == true)
					{
						Count--;
										Log.d("", "!!!!!!!!!!!!!!!!!!!!!!!!KEEP_SCREEN_OFF : " + Count);
					}
				}
				
				if(mWakeLock != null)
				{					
					if (mWakeLock.isHeld() == true && Count == 0)
					{
						mWakeLock.release();
										Log.d("", "!!!!!!!!!!!!!!!!!!!!!!!!KEEP_SCREEN_OFF : RELEASE");
					}
				}
			}
			
			else if (msg.what == KEEP_SCREEN_RESET)
			{
				// Drops every outstanding request and releases the general lock at once; the
				// download lock is not touched.
				Count = 0;
				if(mWakeLock != null)
				{
					if (mWakeLock.isHeld() == true)
					{
						FileWriteRead.Log("d", "cocos2d", "KEEP_SCREEN_OFF");
						
						Log.i("", "!!!!!!!!!!!!!!!!!!!!!!!!KEEP_SCREEN_RESET : " + Count);
						Log.i("", "!!!!!!!!!!!!!!!!!!!!!!!!KEEP_SCREEN_RESET : RELEASE");
						mWakeLock.release();
					}
				}
			} 
			else if (msg.what == KEEP_SCREEN_ON_FOR_DOWNLOAD)
			{
				DownloadCount++;
				Log.d("", "!!!!!!!!!!!!!!!!!!!!!!!!KEEP_SCREEN_ON_FOR_DOWNLOAD : "+ DownloadCount);
				if(mWakeLockforDownload != null)
				{
					if (mWakeLockforDownload.isHeld() == false)
					{
						// The window flag and the watch thread change only on the first acquire.
						mWakeLockforDownload.acquire();
						NDKActivity.BSC_Activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						NDKActivity.SetDownloadWatchThread(true);
					}
				}
			}
			
			else if (msg.what == KEEP_SCREEN_OFF_FOR_DOWNLOAD)
			{
				if(mWakeLockforDownload != null)
				{
					if (mWakeLockforDownload.isHeld() == true)
					{
						DownloadCount--;
												Log.d("","!!!!!!!!!!!!!!!!!!!!!!!!KEEP_SCREEN_OFF_FOR_DOWNLOAD : " + DownloadCount);
					}
				}
				if(mWakeLockforDownload != null)
				{					
					if (mWakeLockforDownload.isHeld() == true && DownloadCount == 0)
					{
						NDKActivity.BSC_Activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						mWakeLockforDownload.release();
												Log.d("","!!!!!!!!!!!!!!!!!!!!!!!!KEEP_SCREEN_OFF_FOR_DOWNLOAD : RELEASE");
					}
				}
				// The watch thread is stopped whenever DownloadCount is 0, even if the lock was
				// not held.
				if (DownloadCount == 0)
					NDKActivity.SetDownloadWatchThread(false);
			}
			super.handleMessage(msg);
		};	
	};
	
	
	public static WakeLockManager createInstance(Activity activity)
	{
		// The first activity passed wins, and later calls return the existing instance.
		// getInstance falls back to NDKActivity.BSC_Activity.
		if (singleton == null)
		{
			singleton = new WeakReference<WakeLockManager>(new WakeLockManager(activity)).get();
		}
		return singleton;
	}
	
	public static WakeLockManager getInstance()
	{
		if (singleton == null)
		{
			singleton = new WeakReference<WakeLockManager>(new WakeLockManager(NDKActivity.BSC_Activity)).get();
		}
		return singleton;
	}
	
	/**
	 * Reports the general lock only, never the download lock.
	 */
	public boolean isHeld()
	{
		return mWakeLock.isHeld();
	}
		
	public void sendMessage(int msg)
	{
		// Only queues the code, so the counts and locks change later, when the handler's looper
		// runs it.
		lock_handler.sendEmptyMessage(msg);
	}
	
	public boolean isScreenOn()
	{
		return powerMgr.isScreenOn();
	}
	
	public static void purgeWakeLockManager()
	{
		try{
			// The reset is queued before the reference is cleared, so the old instance's handler
			// still processes it. If no instance exists, the exception is swallowed.
			singleton.lock_handler.sendEmptyMessage(KEEP_SCREEN_RESET);
			singleton = null;
		}catch(Exception ex){}
	}
}
