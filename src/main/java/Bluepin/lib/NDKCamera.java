/*
 * Holds a camera preview inside a container FrameLayout and drives it through two static Handlers
 * handed out by getPictureHandler and getCameraHandler. Camera_Handler switches on msg.what. 0
 * shows the container and adds it to NDKActivity.MainFrame when it is absent and no photode.png
 * exists. 1 stops the preview and detaches it. 2 rebuilds the preview with the opposite facing. 3
 * and 4 restart an attached preview or attach the container sized to the viewer. picture_handler
 * forwards capture requests to the preview. set_cameraView must have created the container and
 * preview first, because the handlers dereference both through NDKActivity.getNDKCamera().
 */
package Bluepin.lib;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import camera_view.cameraView;

import java.io.File;

public class NDKCamera {
	private cameraView mPreview; 
	private FrameLayout CameraLayout;
	/**
	 * Reads the target path and position from the Bundle. Mode 0 calls getPicture and any other
	 * mode calls mergePicture.
	 */
	private static Handler picture_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg != null){
				Bundle bd = msg.getData();	
				String objpath=bd.getString("CAMERA_OBJPATH");
				int objx = bd.getInt("CAMERA_OBJX");
				int objy = bd.getInt("CAMERA_OBJY");
				int mode = bd.getInt("CAMERA_HANDLERMODE");
				System.gc();
				if(mode == 0){//old
					NDKActivity.getNDKCamera().getPreView().getPicture(objpath,objx,objy);
				}else{//merge
					NDKActivity.getNDKCamera().getPreView().mergePicture(objpath, objx, objy);
				}
			}
		}
	};
	
	private static Handler Camera_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive before the GL view exists are dropped.
			if(NDKActivity.getNDKGlview() == null || NDKActivity.getNDKGlview().getGLview() == null) return;
			if(msg.what == 0){
				boolean isAdd = true;
				// Scans MainFrame's children so the container is never added twice.
				for(int i = 0 ; i < NDKActivity.MainFrame.getChildCount() ; i++){
					  if(NDKActivity.MainFrame.getChildAt(i) == NDKActivity.getNDKCamera().getCameraLayout()){
						  isAdd = false;
						  break;
					  }
				}
				if(isAdd){
					NDKActivity.getNDKCamera().getCameraLayout().setVisibility(View.VISIBLE);
					// When photode.png already exists for the page, the container is made visible
					// but not added.
					File CameraThumbnail = new File(NativeMethod.getCurrentPagePath()+"/photode.png");
					if(!CameraThumbnail.exists()){	//Have never taken a picture
						FrameLayout.LayoutParams Param = new FrameLayout.LayoutParams
								(Math.round(GetSizeResolution.getinstance().GetViewerWidth()),
								 Math.round(GetSizeResolution.getinstance().GetViewerHeight()));
						Param.gravity=Gravity.CENTER;
						// Index 0 puts the container beneath every other child of MainFrame.
						NDKActivity.MainFrame.addView(NDKActivity.getNDKCamera().getCameraLayout(),0,Param);
					}
				}
			}else if(msg.what == 1){
				// stop preview
                if (NDKActivity.getNDKCamera().getPreView() != null && NDKActivity.getNDKCamera().getPreView().mCamera != null){
                        NDKActivity.getNDKCamera().getPreView().mCamera.stopPreview();
                }
				// The preview object is kept, so what 3 or 4 can attach it again.
				NDKActivity.getNDKCamera().getCameraLayout().setVisibility(View.GONE);
				NDKActivity.MainFrame.removeView(NDKActivity.getNDKCamera().getCameraLayout());
			}else if(msg.what == 2){//Flip Camera
				NDKActivity.IsNeedStartPreview=true;
				NDKActivity.getNDKCamera().getPreView().setVisibility(View.GONE);
				NDKActivity.getNDKCamera().getCameraLayout().removeAllViews();
				//Change Camera facing;
				int facing;
				 //0 means rear, 1 means front
				if(NDKActivity.getNDKCamera().getPreView().cfacing == 0){
					facing = 1;
				}else{
					facing = 0;
				}
				// The old preview, already hidden and removed from the container, is released
				// before its replacement is built.
				NDKActivity.getNDKCamera().setPreView(null);
				FrameLayout.LayoutParams mPreView_layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 
		                FrameLayout.LayoutParams.FILL_PARENT);
				mPreView_layout.gravity=Gravity.LEFT;
				//Set Camera Preview
				NDKActivity.getNDKCamera().setPreView(new cameraView(NDKActivity.BSC_Activity, facing));
				NDKActivity.getNDKCamera().getPreView().setLayoutParams(mPreView_layout);
				NDKActivity.getNDKCamera().getCameraLayout().addView(NDKActivity.getNDKCamera().getPreView());
			}else if(msg.what == 3 || msg.what == 4){
				boolean isAdd = true;
				for(int i = 0 ; i < NDKActivity.MainFrame.getChildCount() ; i++){
					  if(NDKActivity.MainFrame.getChildAt(i) == NDKActivity.getNDKCamera().getCameraLayout()){
						  isAdd = false;
						  break;
					  }
				}
				// Already attached: only restart the preview and skip the layout work.
				if(!isAdd){
					// resume preview
					if (NDKActivity.getNDKCamera().getPreView() != null && NDKActivity.getNDKCamera().getPreView().mCamera != null){
		                NDKActivity.getNDKCamera().getPreView().mCamera.startPreview();
		            }
					return;
				}
				NDKActivity.IsNeedStartPreview=true;
				NDKActivity.getNDKCamera().getCameraLayout().setVisibility(View.VISIBLE);
				int camera_width=Math.round(GetSizeResolution.getinstance().GetViewerWidth());
				int camera_height=Math.round(GetSizeResolution.getinstance().GetViewerHeight());
				// A wide viewer fills the parent instead of using the viewer's scaled size.
				if(NDKActivity.isWideViewer){
					camera_width=FrameLayout.LayoutParams.FILL_PARENT;
					camera_height=FrameLayout.LayoutParams.FILL_PARENT;
				}
				FrameLayout.LayoutParams Param = new FrameLayout.LayoutParams
						(camera_width,
						 camera_height);
				Param.gravity=Gravity.CENTER;
				NDKActivity.MainFrame.addView(NDKActivity.getNDKCamera().getCameraLayout(),0,Param);
			}
		}
	};
	public Handler getPictureHandler(){
		return picture_handler;
	}
	public Handler getCameraHandler(){
		return Camera_Handler;
	}
	/**
	 * The activity argument is not stored.
	 */
	public NDKCamera(NDKActivity mNdkActivity){
		super();
	}
	public void setCameraLayout(FrameLayout f){
		CameraLayout = f;
	}
	
	public FrameLayout getCameraLayout(){
		return CameraLayout;
	}
	public void setPreView(cameraView c){
		mPreview = c;
	}
	public cameraView getPreView(){
		return mPreview;
	}
	/**
	 * Creates the container and the preview only when missing; the default facing is 1. A failure
	 * is swallowed, so getPreView may stay null until a later call succeeds.
	 */
	public void set_cameraView()
	{
		if(getCameraLayout() == null)
		{
			setCameraLayout(new FrameLayout(NDKActivity.BSC_Activity));
		}
		if(getPreView() == null)
		{
			try
			{
				setPreView(new cameraView(NDKActivity.BSC_Activity,1));
				FrameLayout.LayoutParams mPreView_layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 
		                FrameLayout.LayoutParams.FILL_PARENT);
				mPreView_layout.gravity=Gravity.LEFT;
				getPreView().setLayoutParams(mPreView_layout);
				getCameraLayout().addView(getPreView());
			}catch(Exception e){
			}
		}
	}
	/**
	 * Collapses the display rotation to two values: ROTATION_0 and ROTATION_90 give 0,
	 * ROTATION_180 and ROTATION_270 give 180, and the result is only returned.
	 */
	public static int setCameraOrientation(){
    	WindowManager wm = (WindowManager) NDKActivity.BSC_Activity.getSystemService(Context.WINDOW_SERVICE);
    	int rotation = wm.getDefaultDisplay().getRotation();
    	int degrees = 0;
    	

    	switch (rotation) {
    	case Surface.ROTATION_0: degrees = 0; break;
    	case Surface.ROTATION_90: degrees = 0; break;
    	case Surface.ROTATION_180: degrees = 180; break;
    	case Surface.ROTATION_270: degrees = 180; break;
    	}
    	
    	return degrees;
   }
}
