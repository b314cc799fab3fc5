/*
 * Turns the device display into scale factors that map layouts drawn for a fixed reference size
 * onto the real screen. setDisplay must run first: it stores landscape width and height, shrinks
 * them on a TV or on Android 3.0/3.1, then fills the viewer, menu and reference rates that the
 * getters multiply by. Only one instance is kept through getinstance. The static getFontsize works
 * straight from the current display metrics without that instance.
 */
package Bluepin.lib;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class GetSizeResolution 
{
	static GetSizeResolution singleton = null;
	
	//Determined by the tablet devel. Initial state.
	public GetSizeResolution()
	{
		val_requler = 1.7f;
		val_height = 768;
		val_width = 1024;
		val_Indicator = 48;
		val_menu = 140f;
	}
	
	static public GetSizeResolution getinstance()
	{
		if(singleton == null)
		{
			WeakReference<GetSizeResolution> tempweak = new WeakReference<GetSizeResolution>(new GetSizeResolution());
			singleton = tempweak.get();
			tempweak = null;
		}
		
		return singleton;
	}

	
	//measure screen size in landscape orientation
	//and derive the scale rates from it.
	//viewer width is 1.3 times the screen height.
	public void setDisplay(Display display)
	{	
		
	    DisplayMetrics outMetrics = new DisplayMetrics ();
	    display.getMetrics (outMetrics);
		
	    // The larger side always becomes the width, so the rates come out the same in portrait and
	    // landscape.
	    if ( outMetrics.heightPixels < outMetrics.widthPixels  )
		{
			screenWidth = outMetrics.widthPixels;
			screenHeight = outMetrics.heightPixels;
		}else
		{
			screenWidth = outMetrics.heightPixels;
			screenHeight = outMetrics.widthPixels;  
		}
				
		if ( NDKActivity.BSC_Activity != null )
		{
			UiModeManager uiModeManager = (UiModeManager)NDKActivity.BSC_Activity.getSystemService(Context.UI_MODE_SERVICE);
			if ( uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION )
			{
				screenWidth *= 0.97f;
				screenHeight *= 0.97f;
			}
		}
		
		try
			{
				FileWriteRead.Log("d", "System Info", "HARDWARE :"+Build.HARDWARE);
				FileWriteRead.Log("d", "System Info", "MANUFACTURER :"+Build.MANUFACTURER);
				FileWriteRead.Log("d", "System Info", "DEVICE :"+Build.DEVICE);
				FileWriteRead.Log("d", "System Info", "BOARD :"+Build.BOARD);
				FileWriteRead.Log("d", "System Info", "HARDWARE :"+Build.HARDWARE);
				FileWriteRead.Log("d", "System Info", "SCREEN WIDTH :"+screenWidth);
				FileWriteRead.Log("d", "System Info", "SCREEN HEIGHT :"+screenHeight);
								
			}catch(Exception e)
			{
				
			}
		
		
		// Keeps the major version and one following character, so "4.4.2" becomes "4.4". The 3.0
		// and 3.1 releases lose val_Indicator pixels of height.
		String version = Build.VERSION.RELEASE.substring(0, (Build.VERSION.RELEASE.indexOf(".")+2));
		if ( version.equals("3.0") || version.equals("3.1") )
		{
			screenHeight = screenHeight - val_Indicator;
		}

		FileWriteRead.Log("d", "GetSizeResolution", "width :"+screenWidth+"height :"+screenHeight);
		
		widthrate = SetWidthRate();
		bsc_widthrate = screenWidth/1280f;		
		bsc_heightrate = screenHeight/752f;
		heightrate = SetHeightRate();
			
	}
	
	// Width rate of the viewer area; part of the spare width goes to the side menus
	private float SetWidthRate()
	{
		float rate = screenWidth / (val_width+280f) ;
		viewerWidth = (int)(screenHeight*1.3f);
		menuWidth = Math.round(val_menu * rate);
		int spareWidth = (int)screenWidth - (viewerWidth+(menuWidth*2));
		if ( spareWidth == 0 )
		{
			FileWriteRead.Log("d", "GetSizeResolution.GetWidth()", ""+rate);
			return rate;
		}else
		{
			menuWidth = (int)(menuWidth + (float)spareWidth * ( 0.2f));
			viewerWidth = (int)(screenWidth - (menuWidth*2));
			rate = (float)viewerWidth /(float) val_width;
			FileWriteRead.Log("d", "GetSizeResolution.GetWidth()", ""+rate);
		}
		return rate;
	}
	
	private float SetHeightRate()
	{
		float rate = screenHeight / val_height;
		FileWriteRead.Log("d", "GetSizeResolution.GetHeight()", ""+rate);
		return rate;
	}

	public int GetViewerWidth()
	{
		return viewerWidth;
	}
	
	public int GetViewerHeight()
	{
		return Math.round(screenHeight);
	}
	
	public float get_BSC_width(float width)
	{
		return width*bsc_widthrate;
	}

	public float get_BSC_height(float height)
	{
		return height*bsc_heightrate;
	}
	
	public float GetOperaterWidth(float width)
	{
		return width * widthrate;
	}

	public float GetOperaterWidth_Menu(float width)
	{
		// Scales by how much the computed menu width differs from the 140 reference.
		return width * (menuWidth / val_menu);
	}

	public float GetOperaterHeight(float height)
	{
		return height * heightrate;
	}
	
	public float GetOperaterWidth_byViewer(float width)
	{
		return width * ((float)viewerWidth/(float)val_width);
	}
	
	public static int convertDipsToPixels(Context mcontext, float pDIPs) 
	{
	    float scale = mcontext.getResources().getDisplayMetrics().density;
	    return Math.round(pDIPs * scale);
	}
	

	/**
	 * Averages the width ratio against 1280 and the height ratio against 752. At 1920x1080 that is
	 * (1.5 + 1.436) / 2, about 1.468, so getFontsize(20) returns 29.
	 */
	private static float getRate( Context mcontext )
	{
		WindowManager wm = (WindowManager)mcontext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		DisplayMetrics outMetrics = new DisplayMetrics ();
	    display.getMetrics (outMetrics);

		return (((float) outMetrics.widthPixels / 1280f)+((float)outMetrics.heightPixels/752f))/2;
	}
	
	public static int getFontsize( Context mcontext, float value)
	{
		return Math.round(getRate( mcontext ) * value);
	}
	
	public float screenWidth;
	public float screenHeight;
	private float widthrate;
	private float heightrate;
	public float bsc_widthrate;
	public float bsc_heightrate;
	private int viewerWidth;
	private int menuWidth;
	
	private final float val_requler;
	private final int val_height;
	public final int val_width;
	private final int val_Indicator;
	private final float val_menu;
	
}
