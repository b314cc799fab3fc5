/*
 * Tracks a purchased subscription: a pay or info SDK callback yields a membership string, and its
 * end time after "to" is padded, passed through StringXorCalculater keyed by NDKActivity.DeviceId,
 * hex-encoded and stored under ENDDATE. isSubscribedcheck reverses those steps and hands the end
 * time to CheckStarPass. CheckStarPass runs on a background thread, takes the current time from
 * NTP or, offline, from local time checked against the stored CHECKDATE, and reports to native
 * code through setsubscriptionmode as a flag and date joined by '&'. State is shared through
 * static NDKActivity fields and the ENDDATE and CHECKDATE preferences.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.FileWriteRead;
import Bluepin.lib.NDKActivity;
import Bluepin.lib.NDKuuid;
import Bluepin.lib.NativeMethod;
import Bluepin.lib.SntpClient;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.dorsator.opentide.plugintest.DorsatorResultCallback;
import com.dorsator.opentide.plugintest.DorsatorResultInfoCallback;
import com.dorsator.opentide.plugintest.DorsatorSDKGetInfoApi;
import com.dorsator.opentide.plugintest.DorsatorSDKPayApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class IabUtil {
	public Activity mContext = null;
	public IabUtil(Activity context) {
		mContext = context;
	}
	
	public void buy_Item(final String itemValue) {
		
		// The key choice and the pay SDK call run on the UI thread of BSC_Activity.
		NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				// Writing uses the china UUID or else mUUID.getUUid(), while isSubscribedcheck
				// falls back to get_prevUUID; reading only decodes if both give the same key.
				if(!NativeMethod.getchinaUuid().equals(""))
				{
					NDKActivity.DeviceId = NativeMethod.getchinaUuid();
				}
				else {
					NDKActivity.DeviceId = NDKActivity.mUUID.getUUid();
				}
				
				// With this set, a later CheckStarPass skips posting iapGetInfo_Handler.
				NDKActivity.isConnect_Iap_Server = true;
				FileWriteRead.Log("i", "", "!!!!!!!!!!!!!!! CURRENT UUID : " + NDKActivity.DeviceId);
				
				DorsatorResultCallback paycallbackapi = new DorsatorResultCallback( ) {
					@Override
                    public void onDorsatorPayResult(int CheilresultCode, String member_length) {
	                       
						// The end date is stored and re-checked before the result dialog is shown.
						isNeedCheckSubscribed(member_length);
						isSubscribedcheck("");
						
                       // Code 1 also sends the BUY_VIPPASS tracker event; codes 2 and 3 get their
                       // own dialogs, and any other code gets the failure dialog.
                       if(1 == CheilresultCode){
                       	NDKActivity.g_Tracker.send_tracker("BUY_VIPPASS", "", "", 2);
                    	NDKActivity.ShowDialog( "支付成功", 4, -1 );  
                       }
                       else if(2== CheilresultCode){
                    	   NDKActivity.ShowDialog( "取消支付", 4, -1 );  
                       }
                       else if(3== CheilresultCode){
                    	   NDKActivity.ShowDialog( "支付正在处理", 4, -1 );   
                       }
                       else{
                    	   NDKActivity.ShowDialog( "支付失败", 4, -1 );     
						}
                }
			};

			new DorsatorSDKPayApi(NDKActivity.BSC_Activity,NDKActivity.DeviceId, "QQ", paycallbackapi);
		}
	});
	
	}

	public void restore_Item() {
		
		
	}
	
	/**
	 * Returns true and stores ENDDATE only when the string contains "to"; otherwise ENDDATE is
	 * cleared and false is returned.
	 */
	public static boolean isNeedCheckSubscribed(String member_length) {
		if(null != member_length && member_length.length() > 0 && member_length.indexOf("to")  != -1)
		{
			// Skips the two characters of "to"; dashes become dots so the end time fits the
			// yyyy.MM.dd HH:mm:ss pattern.
			int  start = member_length.indexOf("to") + 2;
			String strEnd = member_length.substring(start, member_length.length()).replace("-", ".");
			
			// With a 16-character DeviceId and a 10-character end time, "&" makes 11 and Gabnumber
			// is 5, so five digits bring it to 16.
			if(strEnd.length() < NDKActivity.DeviceId.length()){
				strEnd += "&";
				int Gabnumber = NDKActivity.DeviceId.length() - strEnd.length();
				for(int i =0; i < Gabnumber; i++){
					// nextInt(9) gives digits 0 to 8, so the padding never holds '&' and readers
					// can cut at the first one.
					strEnd += new Random().nextInt(9);
				}
			}

	 		String strendtime = NDKActivity.mUUID.StringXorCalculater(strEnd, NDKActivity.DeviceId);
	 		strendtime = NDKActivity.mUUID.stringToHex(strendtime);

			// Each stored end date also resets CHECKDATE to the current local time.
			setCheckDate(getLocaltime());
	 		FileWriteRead.writePreferences("ENDDATE", strendtime, NDKActivity.BSC_Activity.getPackageName());
	 		return true;
		}
		else {
	 		FileWriteRead.writePreferences("ENDDATE", "", NDKActivity.BSC_Activity.getPackageName());
	 		return false;
		}
	}
	
	/**
	 * Stores a time under CHECKDATE with the same padding and encoding as ENDDATE; getCheckDate
	 * reverses it.
	 */
	public static void setCheckDate(String CheckDate){
		// Pad to the device id length before XOR-ing with it
		if(CheckDate.length() < NDKActivity.DeviceId.length()){
			CheckDate += "&";
			int Gabnumber = NDKActivity.DeviceId.length() - CheckDate.length();
			for(int i =0; i < Gabnumber; i++){
				CheckDate += new Random().nextInt(9);
			}
		}

        CheckDate = NDKActivity.mUUID.StringXorCalculater(CheckDate, NDKActivity.DeviceId);
        CheckDate = NDKActivity.mUUID.stringToHex(CheckDate);

		FileWriteRead.writePreferences("CHECKDATE", CheckDate, NDKActivity.BSC_Activity.getPackageName());
	}
	
	public static String getLocaltime() {
		// Uses the same pattern every parser here uses, fixed to Asia/Shanghai so stored and fresh
		// times compare alike.
		final SimpleDateFormat nowdateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
		long nowMillis = System.currentTimeMillis();   
		Date nowdate = new Date(nowMillis);
		final TimeZone tz=TimeZone.getTimeZone("Asia/Shanghai");
		nowdateFormat.setTimeZone(tz);
		String strDate;
		strDate = nowdateFormat.format(nowdate);
		return strDate;
	}
	
	
	
	/**
	 * Created with no Looper, so messages run on the looper of the thread that first initialises
	 * the class; CheckStarPass posts here from its worker thread.
	 */
	public static Handler iapGetInfo_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			if(NDKActivity.get_networkstate())
			{
				DorsatorResultInfoCallback infocallbackapi = new DorsatorResultInfoCallback( ) {
						@Override
					    public void onDorsatorInfoResult(int CheilresultCode, String Member_length) {
						boolean _reInit = true;
			
						   // Codes 10000 to 10002 stop the re-init; 10000 and 10001 also clear
						   // ENDDATE first, so a string without "to" leaves it empty.
						   if(10002 == CheilresultCode){
						   	_reInit = false;
						   	
						   	}
						   else if(10000 == CheilresultCode || 10001 == CheilresultCode){
							_reInit = false;
							
							FileWriteRead.writePreferences("ENDDATE", "", NDKActivity.BSC_Activity.getPackageName());
						   }
						   else{
							_reInit = true;
						   }
						   
						   // Any other code leaves the stored dates untouched.
						   if(!_reInit)
						   {
							   isNeedCheckSubscribed(Member_length);
							   isSubscribedcheck("");
						   }
					   }
					};
					new DorsatorSDKGetInfoApi(NDKActivity.BSC_Activity,NDKActivity.DeviceId, "QQ", infocallbackapi);
		
			}
		}
	};
	
	/**
	 * Posted from CheckStarPass when an active subscription fails the device check.
	 */
	public static Handler validate_error_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			NDKActivity.ShowDialog( NDKActivity.reValidate, 1, -1 );
		}
	};
	

    /**
     * Reads and decodes ENDDATE, then starts CheckStarPass with the plain end time.
     */
    public static void isSubscribedcheck(String timeStamp) {

		String pref = FileWriteRead.getPreferences("ENDDATE", NDKActivity.BSC_Activity.getPackageName());

    	// An empty ENDDATE reports mode 0 at once, and no thread is started.
    	if (pref.equals("")) {
    		NativeMethod.setsubscriptionmode("0&" + "" + "&");
    		return;
    	}
    	else {
    		pref = NDKActivity.mUUID.hexToString(pref);
    		
        	// Refreshes DeviceId, because the XOR key must match the one used when writing.
        	NDKActivity.DeviceId = NativeMethod.getchinaUuid();
			if(NDKActivity.DeviceId.equals("")){
				NDKActivity.DeviceId = NDKActivity.mUUID.get_prevUUID(NDKActivity.BSC_Activity);
			}
    		
    		pref = NDKActivity.mUUID.StringXorCalculater(pref, NDKActivity.DeviceId);
    		
 		   // Cuts off the '&' padding; with no '&' the value is treated as invalid and mode 0 is
 		   // reported.
 		   int splitindex = pref.indexOf("&");
 		   if(splitindex != -1)
 		   	pref = pref.substring(0, splitindex);
 		   else
 		   {
 	    		NativeMethod.setsubscriptionmode("0&" + "" + "&");
 	    		return;
 		   }
    	    	
    		CheckStarPass(pref);
    	
    	}
	}
    
	/**
	 * Compares the end time with the current time on a new thread, then updates isSubscriptionUsed
	 * and the native mode.
	 */
	public static void CheckStarPass(final String timeStamp)
	{
		SntpClient client = new SntpClient();
		Thread thread = new Thread(new Runnable() {
			public void run() {

				String endTime = timeStamp;
				String nowTime;
				// Short-circuits when offline; otherwise the NTP request waits up to 2000 ms.
				if (NDKActivity.get_networkstate() && client.requestTime("cn.pool.ntp.org", 2000)) {
					
					// Adds the monotonic time elapsed since the NTP reply to the server time.
					long now = client.getNtpTime() + SystemClock.elapsedRealtime() - client.getNtpTimeReference();
		    	
					Date date = new Date(now);
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
					
					TimeZone tz=TimeZone.getTimeZone("Asia/Shanghai");
					
					sdf.setTimeZone(tz);
					
					nowTime = sdf.format(date);
					
					// A trusted time refreshes CHECKDATE for later offline checks.
					setCheckDate(nowTime);
				}
				else {
					nowTime = getCheckdate_forlocaltime();
				}
				
				// Cleared first, so a parse failure below leaves it false.
				NDKActivity.isSubscriptionUsed = false;
				
				SimpleDateFormat enddateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
				
				SimpleDateFormat nowdateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
				
	    		FileWriteRead.Log("i", "", "!!!!!!!!!!!!!! NDK CALL CURRENT TIME : " + nowTime);
	    		FileWriteRead.Log("i", "", "!!!!!!!!!!!!!! NDK CALL END TIME : " + endTime);
	    		try {
	    			Date enddate = enddateFormat.parse(endTime);
	    			Date nowdate = nowdateFormat.parse(nowTime);
	    			if (enddate.after(nowdate)) {
	    	    		FileWriteRead.Log("i", "", "!!!!!!!!!!!!!! NDK CALL IS TRUE");
	    				NDKActivity.isSubscriptionUsed = true;
	    			}				
	    			else {
	    				NDKActivity.isSubscriptionUsed = false;
	    			}
	    		} catch (Exception e) {
					FileWriteRead.writePreferences("ENDDATE", "", NDKActivity.BSC_Activity.getPackageName());
	    			NDKActivity.isSubscriptionUsed = false;
	    		}
	    		
	    		FileWriteRead.Log("i", "", "!!!!!!!!!!!!!! NDK CALL DEV ID : " + NDKActivity.DeviceId);
	    		// A DeviceId that differs from the china UUID, such as the get_prevUUID fallback,
	    		// revokes the subscription and clears ENDDATE.
	    		if(!NDKActivity.DeviceId.equals(NativeMethod.getchinaUuid()))
	    		{
	    			
	    			if(NDKActivity.isSubscriptionUsed)
	    				validate_error_handler.sendEmptyMessage(0);
	    			
	    			NDKActivity.isSubscriptionUsed = false;
	    			
	    			FileWriteRead.writePreferences("ENDDATE", "", NDKActivity.BSC_Activity.getPackageName());
	    		}
	    		else {
	    			// Only the first check since isConnect_Iap_Server was false asks the server
	    			// again, and only when the subscription looks active.
	    			if(!NDKActivity.isConnect_Iap_Server){
	    				if(NDKActivity.isSubscriptionUsed)
	    					iapGetInfo_Handler.sendEmptyMessage(0);
	    			}
	    			
	    			NDKActivity.isConnect_Iap_Server = true;
	    		}
	    		int splitindex = 0;
	    		
	    		if(NDKActivity.isSubscriptionUsed)
	    		{
	    			FileWriteRead.Log("i", "", "!!!!!!!!!!!! NDK CALL ISSUB CHECK TRUE : " + endTime);
		        	// The parse succeeded with the pattern, so endTime holds the space; only the
		        	// date part is kept.
		        	splitindex = endTime.indexOf(" ");
		        	endTime = endTime.substring(0, splitindex);
		        	
		        	// The SUBSCRIBED tracker event is sent at most once while isSendSubscribed
		        	// stays true.
		        	if(!NDKActivity.isSendSubscribed)
		        	{
		        		NDKActivity.isSendSubscribed = true;
		        		NDKActivity.g_Tracker.send_tracker("SUBSCRIBED", "", "", 2);
		        	}
		        	
		    		// Native code receives "1&" plus the date plus "&", or "0&&" when not
		    		// subscribed.
		    		NativeMethod.setsubscriptionmode("1&" + endTime + "&");
	    		}
	    		else {
	        		FileWriteRead.Log("i", "", "!!!!!!!!!!!! NDK CALL ISSUB CHECK FALSE : " + endTime);
	        		endTime = "";
	        		
	        		NativeMethod.setsubscriptionmode("0&" + endTime + "&");
	    		}
			}
		});
			
		
		
		thread.start();
		
	}

	
	/**
	 * Gives an offline current time that does not fall behind the last CHECKDATE, storing what it
	 * returns.
	 */
	public static String getCheckdate_forlocaltime() {

		String nowtime = getLocaltime();
		String savetime = getCheckDate();
		SimpleDateFormat timeformat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
		String returnStr = getLocaltime();
		try 
		{
			Date savedate = timeformat.parse(savetime);
			Date nowdate = timeformat.parse(nowtime);
			
			// Local clock is not past the last check, so advance the saved date by one day instead
			if(!nowdate.after(savedate))
			{
				int year,month,dayOfMonth;
				int index = savetime.indexOf(" ");
				String tempHeaderStr = savetime.substring(0, index);
				String tempFooterStr = savetime.substring(index, savetime.length());

				String[] day = tempHeaderStr.replace(".", " ").split(" ");
				
				year = Integer.parseInt(day[0]);
				month = Integer.parseInt(day[1]);
				dayOfMonth = Integer.parseInt(day[2]) + 1;
				
				if(dayOfMonth > 30)
				{
					month++;
					dayOfMonth = 1;
				}
				
				if(month > 12)
				{
					year++;
					month = 1;
				}
				
				returnStr = year + "." + month + "." + dayOfMonth + tempFooterStr;
				
				savetime = returnStr;
				
				setCheckDate(returnStr);
			}
			else {
				// Local time is later than the saved check, so it is stored and returned as is.
				setCheckDate(returnStr);
			}
		}
		catch(Exception e)
		{
			// A parse failure returns plain local time without storing it.
			returnStr = getLocaltime();
		}
		return returnStr;
	}	
	
	/**
	 * Reverses the hex and StringXorCalculater steps with the current DeviceId, then keeps the
	 * text before the first '&'.
	 */
	public static String getCheckDate()
	{
		String date = FileWriteRead.getPreferences("CHECKDATE", NDKActivity.BSC_Activity.getPackageName());
		date = NDKActivity.mUUID.hexToString(date);
		date = NDKActivity.mUUID.StringXorCalculater(date, NDKActivity.DeviceId);
 		int splitindex = date.indexOf("&");
 		date = date.substring(0, splitindex);
		
		FileWriteRead.Log("i", "", "!!!!!!!!! CHECKDATE : " + date);
		return date;
	}
}
