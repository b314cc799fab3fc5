package Bluepin.lib;

import org.bma5.lib.Cocos2dxGLSurfaceView;

public class NDKGlview {
	/**
	 * Null until setGLview runs, so getGLview returns null before then.
	 */
	private Cocos2dxGLSurfaceView mGLView = null;
	public Cocos2dxGLSurfaceView getGLview(){
		return mGLView;
	}
	public void setGLview(Cocos2dxGLSurfaceView Glview)
	{
		// Replaces any earlier view; null is accepted and clears it.
		mGLView = Glview;
	}
}
