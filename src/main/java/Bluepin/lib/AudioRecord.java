/*
 * Records microphone audio to a 3GPP AMR file, driven by messages posted to a Handler bound to the
 * thread that constructs the object, so recorder calls run on that thread. SendRcMessage stores
 * the path and posts a type code. A start message stops all sounds and any current recording
 * before starting a new one, and a stop message ends it. While recording, NDKActivity's sleep lock
 * is held; stop_record releases it.
 */
package Bluepin.lib;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

public class AudioRecord {
	public static String RCPATH = "PATH";
	public static String RCTYPE = "RCTYPE";
	/**
	 * Type codes carried under RCTYPE; the play and pause codes are accepted but handled as
	 * no-ops.
	 */
	public static int Start_Record = 0;
	public static int Stop_Record = 3;
	public static int Play_Sound = 1;
	public static int Pause_Sound = 2;
	
	/**
	 * Key reported to audioPlayerDidFinishPlaying when a recording reaches its maximum length.
	 */
	public static int RECORDER_KEY = -100;
	public static int RECORDER_STOPRECORD = -101;
	
	MediaRecorder recorder = null;
	HSSoundManager SoundManager;
	public String Current_Path = "";
	
	public void SendRcMessage(int Type, String Path)
	{
		// Set on the caller's thread before the message is handled, so start_record and stop_sound
		// use the latest path sent.
		Current_Path = Path;
		
		Bundle bd = new Bundle();
		bd.putInt(RCTYPE, Type);
		bd.putString(RCPATH, Path);
		
		Message msg = new Message();
		msg.setData(bd);
		
		rcHandler.sendMessage(msg);
	}
	
	Handler rcHandler;
	
	public void stop_sound()
	{
		SoundManager.stopSound_for_path(Current_Path);
	}
	
	public void stop_record()
	{
		// Does nothing when no recording is active, which lets the start handler call it
		// unconditionally.
		if(recorder != null)
		{
			recorder.stop();
			recorder.reset();
			recorder.release();
			recorder = null;
			
			NDKActivity.unlocksleep();
		}
	}
	
	public void start_record()
	{
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(Current_Path);
		// 600000 ms caps a recording at ten minutes; reaching the cap triggers onInfo, which
		// reports RECORDER_KEY and stops.
		recorder.setMaxDuration(600000);
		recorder.setOnInfoListener( new MediaRecorder.OnInfoListener() 
		{
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) 
			{
				if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
				{
					NativeMethod.audioPlayerDidFinishPlaying(RECORDER_KEY);
					stop_record();
				}
			}
		});
		boolean isSuccess = true;
		try {
			recorder.prepare();
		} catch (IllegalStateException e) {
			isSuccess = false;
			e.printStackTrace();
		} catch (IOException e) {
			isSuccess = false;
			e.printStackTrace();
		}catch(Exception e){
			isSuccess = false;
		}
		
		// The sleep lock is taken only when prepare succeeded, matching the single unlock in
		// stop_record.
		if(isSuccess)
		{
			NDKActivity.locksleep();
			recorder.start();
		}
		else
		{
			// a recorder that never started cannot be stopped
			recorder.release();
			recorder = null;
		}
	}
	
	public AudioRecord(HSSoundManager hsmanager)
	{
		SoundManager = hsmanager;
		
		rcHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) 
			{
				Bundle bd = msg.getData();

				if(bd.getInt(RCTYPE) == Start_Record)
				{
					SoundManager.stopAllSound(NDKVarDefine.SoundStopMode_Tag);
					stop_record();
					start_record();
				}
				else if(bd.getInt(RCTYPE) == Play_Sound)
				{
					
				}
				else if(bd.getInt(RCTYPE) == Pause_Sound)
				{
					
				}
				else if(bd.getInt(RCTYPE) == Stop_Record)
				{
					stop_record();
				}
			}
		};
	}
}
