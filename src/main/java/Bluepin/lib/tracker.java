/*
 * Wraps the Umeng MobclickAgent analytics API for one Activity. The constructor configures session
 * behaviour once, and send_tracker then turns each call into either a page view or a custom event,
 * chosen by the integer eventvalue. stopTracker only writes a log line.
 */
package Bluepin.lib;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class tracker
{
	private String TrackerId;
	private Activity g_Activity;
	
	public tracker(Activity ac)
	{
		g_Activity = ac;
		
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setScenarioType(g_Activity,MobclickAgent.EScenarioType.E_UM_NORMAL);
		// A return within one second of leaving the app counts as the same analytics session.
		MobclickAgent.setSessionContinueMillis(1000);
		
		ConnectivityManager cm =(ConnectivityManager)g_Activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm != null)
		{
			try{
				// The type name is discarded, and the catch absorbs the NullPointerException
				// raised when no network is active.
				cm.getActiveNetworkInfo().getTypeName();
			} catch (Exception ex) {
			}
		}
		
		
		
		FileWriteRead.Log("i", "","!!!!!!!!!!!!!!! TRACKER ON");

	}

	
	public void stopTracker()
	{
		FileWriteRead.Log("i", "","!!!!!!!!!!!!!!! TRACKER OFF");  
	}
	
	public void send_tracker(String trackertype,String trackername,String trackervalue,int eventvalue)
	{
		if(trackertype == null)
		{
			return;
		} 
		else 
		{
				// Values other than 0 to 4 send nothing.
				if(eventvalue == 0)
				{
					FileWriteRead.Log("i", "","!!!! SEND TRACKER VALUE 0");
					
					String pagename = trackername;
					// For example, "/town/main.json" becomes "townmain".
					pagename = pagename.replace("/", "");
					pagename = pagename.replace(".json", "");
					// Starting and ending at once records a page view with almost no duration.
					MobclickAgent.onPageStart(pagename);
					MobclickAgent.onPageEnd(pagename);
				} 
				else if (eventvalue == 1)
				{
					FileWriteRead.Log("i", "","!!!! SEND TRACKER VALUE 1 TOWNNAME : "+ trackername + " , CONTENTSNAME : " + trackername+"_"+trackervalue);
					HashMap<String, String> stringMap = new HashMap<String, String>(); 
					stringMap.put("TOWNNAME", trackername);
					// For example, trackername "A" and trackervalue "b" give "A_b".
					stringMap.put("CONTENTSNAME", trackername+"_"+trackervalue);
					MobclickAgent.onEvent(g_Activity,trackertype,stringMap);
				} 
				else if (eventvalue == 2)
				{
					MobclickAgent.onEvent(g_Activity,trackertype);
					
				}
				else if (eventvalue == 3)
				{
					FileWriteRead.Log("i", "","!!!! SEND TRACKER VALUE 1");
					HashMap<String, String> stringMap = new HashMap<String, String>();  
					stringMap.put("SNSSHARE", trackername);
					MobclickAgent.onEvent(g_Activity,trackertype,stringMap);
				}
				else if (eventvalue == 4)
				{ 
					FileWriteRead.Log("i", "","!!!! SEND TRACKER VALUE 1");
					HashMap<String, String> stringMap = new HashMap<String, String>();  
					stringMap.put("SNSSHARE", trackername);
					// Both keys carry the same trackername value.
					stringMap.put("SNSGIVECOIN", trackername);
					MobclickAgent.onEvent(g_Activity,trackertype,stringMap);
				}
		}
		
	}
}
