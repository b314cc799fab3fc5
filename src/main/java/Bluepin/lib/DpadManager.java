/*
 * Singleton view that forwards remote-control keys to the native side and shows the native D-pad
 * indicator, hiding it ten seconds after the latest key. Each key restarts the timer and then
 * posts the event to the GL thread, where the current display status selects the target: native
 * interaction, videoFrameHandler, or the container. The timer fields are shared with the timer
 * thread, so the instance lock guards them.
 */
package Bluepin.lib;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class DpadManager extends ImageView{
	/**
	 * Assigned from outside; while it is null, keys pressed in movie mode are dropped.
	 */
	public Handler videoFrameHandler; 
	private static DpadManager m_instance = null;
	
	private Timer m_Visibletimer;
	private TimerTask  m_Visibletimertask;
	
	public DpadManager(Context context) {
		super(context);
	}
	
	public static DpadManager createinstance(Context context) {
		FileWriteRead.Log("d", "remotecontroll", "createinstance");
		// The first context is kept, and later calls return the same instance whatever context
		// they pass.
		if( null == m_instance ) {
			m_instance = new DpadManager(context);
		}
		return m_instance;
	}
	
	public static DpadManager getinstance() {
		return m_instance;
	}
	
	/**
	 * true shows the indicator and schedules it to hide; false cancels the pending hide.
	 */
	private synchronized void setVisibleTimer( boolean regist, final int time ) {
		if( regist ) {
			m_Visibletimertask = new TimerTask() {
				@Override
				public void run() {
					NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							NativeMethod.setDpadVisible(false);
						}
					});
					synchronized (DpadManager.this) {
						// A timer replaced by a newer key must not cancel that newer timer.
						if( m_Visibletimertask == this ) {	// not a newer key's timer
							setVisibleTimer( false, time );
						}
					}
				}
			};
			NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					NativeMethod.setDpadVisible(true);
				}
			});
			m_Visibletimer = new Timer();
			m_Visibletimer.schedule(m_Visibletimertask, time);
		} else {
			if( m_Visibletimer != null && m_Visibletimertask != null ) {
				m_Visibletimer.cancel();
				m_Visibletimer = null;
				
				m_Visibletimertask.cancel();
				m_Visibletimertask = null;
			}
		}
	}
	public synchronized void stopVisibleTimer() {
		if( m_Visibletimer != null && m_Visibletimertask != null ) {
			m_Visibletimer.cancel();
			m_Visibletimer = null;
			
			m_Visibletimertask.cancel();
			m_Visibletimertask = null;
		}
	}
	
	public void sendDispatchKeyEvent( final KeyEvent e ) {
		if( NDKActivity.BSC_Activity != null ) {	
			// Cancelling and then rescheduling makes each key extend the visible time: keys at 0 s
			// and 4 s hide the indicator at 14 s.
			setVisibleTimer(false, 10000);
			setVisibleTimer(true, 10000);
			NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					FileWriteRead.Log("d", "BMA", "KeyCode : " + e.getKeyCode() + " Action : " + e.getAction());
					if(NDKVarDefine.CUR_DISPLAY_STATUS == NDKVarDefine.INTERACTION_DISPLAY) {
						NativeMethod.sendDpadEvent(e.getKeyCode(), e.getAction());
					} else if (NDKVarDefine.CUR_DISPLAY_STATUS == NDKVarDefine.MOVIE_DISPLAY) {
						if(videoFrameHandler != null) {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putInt("action", e.getAction());
							bundle.putInt("keycode", e.getKeyCode());
							msg.setData(bundle);
							// dispatchMessage runs the handler at once on the GL thread rather
							// than queueing the message.
							videoFrameHandler.dispatchMessage(msg);
						}
					} else {
						NativeMethod.sendDpadEventToContainer(e.getKeyCode(), e.getAction());
					}
				}
			});
		}
	}
}
