/*
 * static helpers shared across the app: it passes build flags and obb values through from
 * LocalConifg, looks up resources by name, styles image-only buttons, checks whether this app's
 * package owns the top running task, and launches DreamWorld in place of the calling activity. The
 * video view, control frame, quit flag, cleanup thread and currency code are process-wide statics,
 * so every screen sees the same values.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.GetSizeResolution;
import Bluepin.lib.NDKActivity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.widget.Button;

import com.tellavex.KidsSamsungChina.LocalConifg;

import java.util.List;

public class KidsWORLDConfig {	
	/**
	 * the cast throws ClassCastException unless the current NDKActivity.BSC_Activity is a
	 * DreamWorld
	 */
	public static DreamWorld getBaseActivity(){
		return (DreamWorld)NDKActivity.BSC_Activity;
	}
	
	public static Class<?> getDreamWorldClass(){
		return DreamWorld.class;
	}
	
	public static boolean isUseSpenOnSamsungDisplay(){
		return LocalConifg.useSpenonSamsungDisplay;
	}
	
	public static boolean isUseVideoScreenLock(){
		return LocalConifg.useVideoScreenLock;
	}
	
	/**
	 * gives 0 when nothing matches; with a null type both type and package go as null, so strName
	 * must then be a full "package:type/name"
	 */
	public static int getIdentifier(Context context , String strName , String type){
		int nReturn = 0;
		if(type != null){
			nReturn = context.getResources().getIdentifier(strName, type, context.getPackageName());
		}else{
			nReturn = context.getResources().getIdentifier(strName, null, null);
		}
		return nReturn;
	}
	
	// the word on a button that shows by its image alone: the string of that name, sized to the screen
	public static void setButtonWord(Button button, String name){
		Context context = button.getContext();
		// a name with no string resource gives id 0, and getString then throws
		// Resources.NotFoundException
		button.setText(context.getString(getIdentifier(context, name, "string")));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(GetSizeResolution.getinstance().get_BSC_width(14), GetSizeResolution.getinstance().get_BSC_height(14)));
		button.setPadding(0, 0, 0, 0);
	}
	
	public static boolean getUseStarpass()
	{
		return LocalConifg.usestarpass;
	}
	
	public static VideoView_K vdo = null;
	public static Video_Control_Frame VCF = null;
	public static boolean isQuitMoviePage = false;
	
	public static Thread trashRmoveThread = null;
	
	public static boolean isForeground(Context context) {
	    ActivityManager activityManager =(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

	    // only the top task is asked for; an empty list makes get(0) throw
	    List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);

	    ComponentName component = list.get(0).topActivity;

	    String name = component.getPackageName();

	    // a substring match, so a top package such as "com.a.b" also counts as foreground for
	    // package "com.a"
	    if (name.indexOf(context.getPackageName()) > -1) {
	        return true;
	    }
	    return false;
	}
	
	public static boolean getIsObbExist(){
		return LocalConifg.isobbexist;
	}
	
	public static int getObbVersionCode(){
		return LocalConifg.versionCode;
	}
	
	public static long getObbFileSize()
	{
		return LocalConifg.fileSize;
	}
	
	public static String getGCMAppname(){
		return LocalConifg.gcmAppname;
	}
	
	public static final int GOOGLESTORE = 2;
	public static final int SAMSUNGSTORE = 3;
	public static final int AMAZONSTORE = 4;
	public static final int AMAZONSTOREFORKINDLE = 5;
	public static final int CHINAKIDSWORLD = 6;
	
	static String currencyCode = null;
	
	/**
	 * only the first non-null code is kept and later calls are ignored; passing null leaves it
	 * unset
	 */
	public static void setCurrencyCode(String code){
		if(currencyCode == null)
			currencyCode = code;
	}
	
	public static String getCurrencyCode(){
		return currencyCode;
	}
	

	public static void startDreamWorld(Activity activity)
	{
		Intent mainIntent = new Intent(activity.getApplicationContext(), getDreamWorldClass());
		activity.startActivity(mainIntent);
		// finishing after the start keeps the caller off the back stack
		activity.finish();
	}
}
