// Stand-in for the Cocos2d-x GL view: no GL thread and no rendering; queued GL events run in order on the main looper.
package org.bma5.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private final Handler mGLEvents = new Handler(Looper.getMainLooper());

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public void queueEvent(Runnable r) {
		mGLEvents.post(r);
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
		// the surface is (re)created when the view resumes
		Cocos2dxRenderer.isGLSurfaceCreated = true;
	}
}
