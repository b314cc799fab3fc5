/*
 * A camera preview surface that opens the camera with the given id, matches the preview size to
 * the picture's aspect ratio, and captures shots. Each shot is scaled to a fixed size, flipped by
 * display rotation and lens, merged with an object image, and written to the current page folder
 * as photo.png and then photode.png. The surface callbacks own mCamera: surfaceCreated opens it,
 * surfaceChanged configures it, and surfaceDestroyed releases it and sets it to null. getPicture
 * needs that camera, while photosave and mergePicture work only on files already in the page
 * folder.
 */
package camera_view;

import Bluepin.lib.AES;
import Bluepin.lib.BmaBitmap;
import Bluepin.lib.FileWriteRead;
import Bluepin.lib.NDKActivity;
import Bluepin.lib.NDKVarDefine;
import Bluepin.lib.NativeMethod;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class cameraView extends SurfaceView implements SurfaceHolder.Callback {

	public SurfaceHolder mHolder;
	public Camera mCamera;
	public Context mCtx;
	public static final int CAMERA_TYPE = 14;

	/**
	 * Unmutes the system stream and plays a sound effect when the shutter fires; getPicture passes
	 * it to takePicture.
	 */
	public Camera.ShutterCallback shutterCallback;
	/**
	 * Camera id passed to Camera.open; getPicture treats 0 as the back camera and 1 as the front
	 * camera when flipping.
	 */
	public int cfacing;
	public boolean is_drawmode = false;
	public String SPLIT_KEY="&&";

	public cameraView(Context context,int camerafacing) {
		super(context);
		this.mCtx = context;
		shutterCallback = new Camera.ShutterCallback() {
			public void onShutter() {
				AudioManager audio = (AudioManager) mCtx.getSystemService(Context.AUDIO_SERVICE);
				audio.setStreamMute(AudioManager.STREAM_SYSTEM, false);
				audio.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_RIGHT);
			}
		};

		this.cfacing = camerafacing;
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	/**
	 * 現在ページの写真をレンダー画像と合成し、DCIMフォルダに保存する
	 */
	public void photosave(String path,String Title,ArrayList<Integer> objpos,ArrayList<Integer> drawrect)
	{
		Bitmap BgBitmap = null;
		try{
			// The background comes from the encoded photode.png through BmaBitmap, not from the
			// plain photo.png.
			BgBitmap =  BmaBitmap.CreateBitmap_UseEncodeFile(NativeMethod.getCurrentPagePath()+"/"+"photode"+".png");
			Bitmap renderBitmap = null;
			Bitmap MergeBitmap = null;
			int renderx = 0, rendery = 0;
			// The render overlay is optional and is always drawn at 0,0 because renderx and
			// rendery are never changed.
			if(new File(NativeMethod.getCurrentPagePath()+"/"+"render_img"+ ".bma").exists()){
				renderBitmap = BitmapFactory.decodeFile(NativeMethod.getCurrentPagePath()+"/"+"render_img"+ ".bma");
			}
			MergeBitmap = BgBitmap;
			if(renderBitmap!=null){
				MergeBitmap= BmaBitmap.MergeBitmap(BgBitmap, renderBitmap, renderx, rendery);
			}

			// drawrect holds x, y, width, height; a rectangle outside the bitmap makes
			// createBitmap throw IllegalArgumentException, which the empty catch swallows, so
			// nothing is saved and no toast appears.
			if(drawrect.size() > 0){
				FileWriteRead.Log("i","!!!!!!","!!!!!!!! CAMERA SAVESIZE : "+ drawrect.get(0) + ", " +drawrect.get(1) + ", " + drawrect.get(2) +", " + drawrect.get(3));
				MergeBitmap = Bitmap.createBitmap(MergeBitmap, drawrect.get(0), drawrect.get(1), drawrect.get(2), drawrect.get(3));
			}
			int i=0;
			String SavePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/"+FileWriteRead.photosavefolderpath;
			File SaveFile = new File(SavePath);
			if(!SaveFile.exists())
			{
				SaveFile.mkdirs();
			}
			Date d = new Date();
            // "hh" is the 12-hour clock with no AM/PM field, so two shots twelve hours apart get
            // the same name; the loop below separates them.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_hhmmss",Locale.getDefault());
            final String today = sdf.format(d);//タイムスタンプ(拡張子なし)
            SavePath =SavePath+"/"+today+".png";
			String Count="";
			// Finds a free name: if base.png exists it tries base_0.png, then base_1.png, and so
			// on until a path does not exist.
			while(true)
			{
				if(new File(SavePath).exists())
				{
					Count="_"+i;
					SavePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/"+FileWriteRead.photosavefolderpath;
					SavePath =SavePath+"/"+today+Count+".png";
					i++;
				}
				else
				{
					break;
				}
			}
			BmaBitmap.SaveBitmapBit_OnFile(SavePath, MergeBitmap);
			if(MergeBitmap!=null){MergeBitmap.recycle();}
			if(BgBitmap!=null){BgBitmap.recycle();}
			BmaBitmap.refreshSd(SavePath);
			NDKActivity.ShowDialog("Photo_saved",NDKVarDefine.BUTTON_TYPE_TOAST,NDKVarDefine.NORETURNMSGTAG);
		}catch(IllegalArgumentException e){
		}catch(Exception e){
		}
	}

	/**
	 * mode 0 reads the plain photo.png and any other mode reads the encoded photode.png. The
	 * object is centred on obj_x, with obj_y measured up from the bottom edge. For example, with a
	 * background height of 768, obj_y 100 and an object height of 50, the object's top edge is
	 * 768-100-25 = 643. The result is cropped from the top-left to 1280x752 or 1024x768, and any
	 * file already at destpath is deleted before writing.
	 */
	public void takepicturewithobj(final String path,final int obj_x,final int obj_y,final String destpath,final int mode) {
		Bitmap BgBitmap;
		if(mode == 0){
			BgBitmap = BitmapFactory.decodeFile(NativeMethod.getCurrentPagePath()+"/photo.png");
		}else{
			BgBitmap = BmaBitmap.CreateBitmap_UseEncodeFile(NativeMethod.getCurrentPagePath()+"/"+"photode"+".png");
		}
		Bitmap ObjBitmap =  BmaBitmap.CreateBitmap_UseEncodeFile(path);
		Bitmap MergeBitmap;
		if(ObjBitmap!=null){
			int objx = obj_x-ObjBitmap.getWidth()/2;
			int objy = BgBitmap.getHeight() - obj_y - ObjBitmap.getHeight()/2;
			MergeBitmap= BmaBitmap.MergeBitmap(BgBitmap, ObjBitmap, objx, objy);
		}else{
			MergeBitmap = BgBitmap;
		}

		if(NDKActivity.isWideViewer){
			MergeBitmap = Bitmap.createBitmap(MergeBitmap, 0, 0, 1280, 752);
		}else{
			MergeBitmap = Bitmap.createBitmap(MergeBitmap, 0, 0, 1024, 768);
		}
		File SaveFile = new File(destpath);
		if(SaveFile.exists()){
			SaveFile.delete();
		}
		BmaBitmap.SaveBitmapBit_OnFile(destpath, MergeBitmap);
		if(MergeBitmap!=null){MergeBitmap.recycle();}
		if(BgBitmap!=null){BgBitmap.recycle();}
		if(ObjBitmap!=null){ObjBitmap.recycle();}

	}


	public void surfaceCreated(SurfaceHolder holder) {
		try{
			// If opening fails, mCamera stays null, which startPreview, surfaceChanged and
			// getPicture all check.
			mCamera = Camera.open(cfacing);
			} catch (Exception e) {
            Toast.makeText(mCtx, "Can not connect camera", Toast.LENGTH_SHORT).show();
			return;
    	}
    	try{
    		int rotation =  NDKActivity.BSC_Activity.getWindowManager().getDefaultDisplay()
        	            .getRotation();
        	    // サポートされる角度
        	    int degrees = 0;
        	    // Rotations 0 and 90 both give 0 degrees, and 180 and 270 both give 180;
        	    // getPicture uses the same mapping.
        	    switch (rotation) {
        	    case Surface.ROTATION_0:
        	        degrees = 0;
        	        break;
        	    case Surface.ROTATION_90:
        	        degrees = 0;
        	        break;
        	    case Surface.ROTATION_180:
        	        degrees = 180;
        	        break;
        	    case Surface.ROTATION_270:
        	        degrees = 180;
        	        break;
        	    }
        	if(mCamera!=null) {
	        	mCamera.setDisplayOrientation(degrees);
	        	mCamera.setPreviewDisplay(holder);
        	}
    	} catch (IOException exception) {
    		// If the preview display cannot be attached, the camera is released and this callback
    		// is removed. It is added back 100 ms later through the handler, so a later
    		// surfaceCreated can try again.
    		if(mCamera != null) {
	    		this.getHolder().removeCallback(this);
				mCamera.release();
				mCamera = null;
				AddCallBack.sendEmptyMessageDelayed(0, 100);
    		}
        }
    }

	/**
	 * Does nothing when no camera is open; start failures only show a toast.
	 */
	public void startPreview(){
		if(mCamera != null){
			try{
			mCamera.startPreview();
			}catch(RuntimeException e){
			    Toast.makeText(mCtx, "Can not connect camera", Toast.LENGTH_SHORT).show();
			}catch(Exception e2){
			    Toast.makeText(mCtx, "Can not connect camera", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		try{
			if(mCamera != null) {
				Camera.Parameters parameters = mCamera.getParameters();
				// The surface size is set first so it stays in effect if setSize finds no
				// supported size with the picture's aspect ratio.
				parameters.setPreviewSize(w,h);
				parameters = setSize(parameters);
				mCamera.setParameters(parameters);
				// start preview with new settings
				if(NDKActivity.IsNeedStartPreview){
					NDKActivity.IsNeedStartPreview = false;
					mCamera.startPreview();
				}
			}
		}catch(RuntimeException e){
	        Toast.makeText(mCtx, "Can not connect camera", Toast.LENGTH_SHORT).show();
		}catch(Exception e2){
	        Toast.makeText(mCtx, "Can not connect camera", Toast.LENGTH_SHORT).show();
		}

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Surface will be destroyed when we return, so stop the preview.
        if (mCamera != null) {
			// The preview is stopped before release, and the field is set to null so other methods
			// see that no camera is open.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
	    }
	}
	/**
	 * Built with the no-argument Handler constructor, so it uses the looper of the thread that
	 * creates the view; it re-registers the surface callback.
	 */
	Handler AddCallBack= new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
				 AddCallBack();
		 }
	};
	public void AddCallBack(){
		mHolder.addCallback(this);
	}

	/**
	 * Reduces a size to lowest terms by dividing both sides by each shared factor, starting at 2.
	 * For example, 1600x1200 becomes 800x600, 400x300, 200x150 and 100x75 by dividing by 2, then
	 * 20x15 and 4x3 by dividing by 5, so the ratio is 4:3.
	 */
	private Camera.Parameters setSize(Camera.Parameters parameters) {
		//画像サイズの取得
		FileWriteRead.Log("d", "<<picture>>", "W:"+parameters.getPictureSize().width+"H:"+parameters.getPictureSize().height);		//画像サイズ
		FileWriteRead.Log("d", "<<preview>>", "W:"+parameters.getPreviewSize().width+"H:"+parameters.getPreviewSize().height);	//プレビューサイズ

		// 画像サイズの比率を求める
		int tempWidth = parameters.getPictureSize().width;
		int tempHeight = parameters.getPictureSize().height;
		// These stay 0 if no factor divides both sides, such as 7x5. Only another coprime preview
		// size, whose sums also stay 0, would then match.
		int picSum = 0;
		int picSum2 = 0;
		int soin = 2;
		while(tempWidth >= soin && tempHeight >= soin) {
			if((tempWidth % soin) == 0 && (tempHeight % soin) == 0) {
				picSum = tempWidth/soin;
				picSum2 = tempHeight/soin;
				tempWidth = picSum;
				tempHeight = picSum2;
			} else {
				soin++;
			}
		}
		List<Camera.Size> l = parameters.getSupportedPreviewSizes(); // プレビューサイズの設定&比率の取得
		// Supported sizes are checked in the order the camera reports them, and the first size
		// with the same reduced ratio replaces the preview size.
		for(Camera.Size size : l) { // プレビューサイズと画像サイズの比率を合わせる
			tempWidth = size.width;
			tempHeight = size.height;
			int preSum = 0;
			int preSum2 = 0;
			soin = 2;
			while(tempWidth >= soin && tempHeight >= soin) {
				if((tempWidth % soin) == 0 && (tempHeight % soin) == 0) {
					preSum = tempWidth/soin;
					preSum2 = tempHeight/soin;
					tempWidth = preSum;
					tempHeight = preSum2;
				} else {
					soin++;
				}
			}
			if(picSum == preSum && picSum2 == preSum2) {
				parameters.setPreviewSize(size.width, size.height);
				break;
			} // ここでプレビューサイズが決定
		}
		return parameters;
	}

	/**
	 * Camera拡張コード
	 *
	 * オブジェクト画像を現在の写真に合成し、暗号化して背景に設定する
	 */
	public void mergePicture(final String objpath,final int objx,final int objy){
		// Merges onto the encoded photode.png, writes photo.png, then encrypts it back to photode
		// with the base names "photo" and "photode" cut at the dot.
		takepicturewithobj(objpath,objx,objy,NativeMethod.getCurrentPagePath()+"/"+"photo.png",1);
		AES.encryptFile(new File(NativeMethod.getCurrentPagePath()+"/"+"photo.png"),"photo.png".substring(0,"photo.png".indexOf(".")),"photode.png".substring(0,"photode.png".indexOf(".")),true);
		NativeMethod.setphotobg();
	}

	/**
	 * Camera拡張コード
	 *
	 * 撮影した写真にオブジェクト画像を合成し、背景に設定する
	 */
	@SuppressWarnings("deprecation")
	public void getPicture(final String objpath,final int objx,final int objy) {
		// Even without a camera, setphotobg is still called so the caller's background step goes
		// on.
		if(mCamera==null) {
			Toast.makeText(mCtx,"Not support Camera",Toast.LENGTH_SHORT).show();
			Log.e("BMA","Camera device is null");
			NativeMethod.setphotobg();
			return;
		}
		mCamera.takePicture(shutterCallback, null,new Camera.PictureCallback() {
			public void onPictureTaken(byte[] data,Camera camera) {
				int rotation = -1;
				try {
					rotation =  NDKActivity.BSC_Activity.getWindowManager().getDefaultDisplay().getRotation();
				} catch(Exception e) {}
				// If the display rotation could not be read, the whole result is dropped and
				// setphotobg is not called.
				if(rotation != -1) {
					// サポートされる角度
					int degrees = 0;
					switch (rotation) {
					case Surface.ROTATION_0:
						degrees = 0;
						break;
					case Surface.ROTATION_90:
						degrees = 0;
						break;
					case Surface.ROTATION_180:
						degrees = 180;
						break;
					case Surface.ROTATION_270:
						degrees = 180;
						break;
					}
					try {
						Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
						int width = 1024;
						int height = 768;
						if(NDKActivity.isWideViewer){
							width = 1280;
							height = 752;
						}
						// Scaled straight to the fixed size, so any other aspect ratio is
						// stretched.
						picture = Bitmap.createScaledBitmap(picture,width,height,true);
						// Scaling by -1,-1 turns the back-camera image 180 degrees.
						if(degrees == 180 && cfacing==0) { // 背面カメラで180度回転の時
								Matrix mat = new Matrix();
								mat.postScale(-1, -1);
								Bitmap temp = Bitmap.createBitmap(picture, 0, 0, width, height, mat, false);
								picture.recycle();
								picture = temp;
						}
						// For the front camera, rotation 0 mirrors the image left to right, and
						// any other rotation flips it top to bottom.
						if(cfacing==1) { // 前面カメラの時
							if(degrees==0) {
								Matrix mat = new Matrix();
								mat.postScale(-1, 1);
								Bitmap temp = Bitmap.createBitmap(picture, 0, 0, width, height, mat, false);
								picture.recycle();
								picture = temp;
							} else {
								Matrix mat = new Matrix();
								mat.postScale(1, -1);
								Bitmap temp = Bitmap.createBitmap(picture, 0, 0, width, height, mat, false);
								picture.recycle();
								picture = temp;
							}
						}

						// photo.png is written plain first, then takepicturewithobj reads it back
						// in mode 0, merges the object and overwrites it.
						File fileCacheItem = new File(NativeMethod.getCurrentPagePath()+"/"+"photo.png");
						if(fileCacheItem.exists()){fileCacheItem.delete();}
						OutputStream out = null;
						try{
							fileCacheItem.createNewFile();
							out = new FileOutputStream(fileCacheItem);
							picture.compress(Bitmap.CompressFormat.PNG, 100, out);
							out.close();
						}catch(Exception e){

						}
						takepicturewithobj(objpath,objx,objy,fileCacheItem.getPath(),0);

						//AESで暗号化する
						if(!FileWriteRead.aesstatus){
							File file = new File(NativeMethod.getCurrentPagePath()+"/"+"photode.png");
							fileCacheItem.renameTo(file);
						}else{
							AES.encryptFile(fileCacheItem,"photo.png".substring(0,"photo.png".indexOf(".")),"photode.png".substring(0,"photode.png".indexOf(".")),true);
						}

						// Deletes the old render so photosave does not lay it over the new photo.
						File RenderImg = new File(NativeMethod.getCurrentPagePath()+"/"+"render_img"+ ".bma");
						if(RenderImg.exists()){
							RenderImg.delete();
						}
						NativeMethod.setphotobg();
						picture.recycle();
						System.gc();
						Log.e("BMA","## end onPictureTaken ##");
					} catch(OutOfMemoryError e) {
						NDKActivity.ShowDialog("Low_memory",NDKVarDefine.BUTTON_TYPE_TOAST,NDKVarDefine.NORETURNMSGTAG);
						NativeMethod.setphotobg();
					}catch(Exception e) {
						NDKActivity.ShowDialog("Low_memory",NDKVarDefine.BUTTON_TYPE_TOAST,NDKVarDefine.NORETURNMSGTAG);
						NativeMethod.setphotobg();
					}
				}
			}
		});

	}

}
