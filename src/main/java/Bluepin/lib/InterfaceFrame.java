/*
 * Keeps one full-screen frame that draws a two-part menu bar background and turns touches on
 * registered rectangles into native selection indices. CreateMenuDefault and CreateIcon only pack
 * their arguments into Bundles and post them to two Handlers, so decoding, compositing and
 * rectangle registration happen later on the looper of the thread that built the frame. The menu
 * bar handler waits until both the left and the right image have arrived before compositing them,
 * using menubarWidth measured by CreateMenuDefault. The touch listener from createinstance scans
 * RectList in order, shows a fading touch image and reports the first hit with a one-second
 * debounce. resetinit clears the rectangles and width, and reset_instance or removeView drop the
 * shared instance.
 */
package Bluepin.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class InterfaceFrame extends FrameLayout implements View.OnClickListener {
	public Context context = null;
	/**
	 * Elapsed-realtime milliseconds of the last accepted selection; starting at 0 lets the first
	 * touch pass once the device has been up longer than one second.
	 */
	private long prevTime = 0;
	Handler menubarhandler = null;
	Handler menuiconhandler = null;
	/**
	 * Hit areas in registration order; a rectangle's position in this list is the index sent to
	 * native code. Only createinstance assigns it.
	 */
	ArrayList<Rect> RectList;
	private static InterfaceFrame singleton=null;
	/**
	 * Left (Bit1) and right (Bit2) menu bar images, each held until its partner has been decoded.
	 */
	Bitmap Bit1,Bit2;
	int index = 0;
	/**
	 * Scaled pixel width of the menu bar image; 0 means not measured since the last reset.
	 */
	int menubarWidth = 0;

	public static void reset_instance()
	{
		// Only removes the children; removeView unbinds the whole frame instead.
		if ( singleton != null ) {
			singleton.removeAllViews();
			singleton = null;
		}
	}
	public static InterfaceFrame createinstance(Context context ){
		// Only the first call builds the frame; later calls ignore their context and return the
		// existing one.
		if(singleton == null){
			singleton = new WeakReference<InterfaceFrame>(new InterfaceFrame(context)).get();
			singleton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int i=0;
					long curTime = SystemClock.elapsedRealtime();					
					// The first matching rectangle wins and the loop breaks, so overlapping areas
					// resolve to the lower index.
					while ( i < singleton.RectList.size() ) {
						// ignore touches within one second of the previous selection
						if (curTime - singleton.prevTime > 1000 
								&& singleton.RectList.get(i).contains((int)event.getX(),(int)event.getY())) {
							try {
								// Any failure while building the touch image is swallowed, so the
								// selection below is still reported.
								final ImageView imgView = singleton.addTouchImage(singleton.context);
								FrameLayout.LayoutParams frameparam = (FrameLayout.LayoutParams)imgView.getLayoutParams();
								// Centres the image on the touch point: an 80x80 image touched at
								// (200,300) gets margins 160 and 260.
								frameparam.setMargins((int)event.getX()-frameparam.width/2, (int)event.getY()-frameparam.height/2, 0, 0);
								singleton.addView(imgView);
								// The image is unbound after 1000 ms, the same length as its fade.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										ViewUnbindHelper.unbindReferences(imgView);
									}
								}, 1000);
							} catch ( Exception e ) {
								
							}
							singleton.prevTime = SystemClock.elapsedRealtime();
							NativeMethod.interfaceframeSelectIndex(i);
							break;
						}
						i++;
					}						
					// Returning false leaves the touch unconsumed.
					return false;
				}
			});
			singleton.RectList = new ArrayList<Rect>();
	    }
		return singleton;
	}
	public static InterfaceFrame getinstance(){
		return singleton;
	}
	
	public static void removeView(){
		if ( singleton != null ) {
			ViewUnbindHelper.unbindReferences(singleton);
			// Clearing the field makes the next createinstance build a new frame.
			singleton = null;
		}
	}
	
	public InterfaceFrame(Context context_)
	{
		super(context_);
		context = context_;
		FrameLayout.LayoutParams frameparam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		this.setLayoutParams(frameparam);
		frameparam.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
		menubarhandler = new WeakReference<Handler>(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				InputStream in=null;
				String align = msg.getData().getString("align");
				String path = msg.getData().getString("path");
				in = FileWriteRead.read(path);
				// A missing image falls back to a bundled asset chosen by side.
				if(in == null ){
					if(align.equals("left"))
						in = FileWriteRead.read("img_Menu_Icon_1.png");
					else
						in = FileWriteRead.read("img_Menu_Icon_2.png");
				}
				// Any align other than "left" is treated as the right-hand image.
				if (align.equals("left")) {
					Bit1 = BitmapFactory.decodeStream(in);
				} else {
					Bit2 = BitmapFactory.decodeStream(in);
				}
				try { if (in != null) in.close(); } catch (Exception e) {}
				// Compositing waits for both halves in either arrival order; recycling and nulling
				// both afterwards makes the next pair start fresh.
				if (Bit1 != null && Bit2 != null) {
					// The right image goes at x = frame width minus menubarWidth: a 1280-pixel
					// frame with a 200-pixel bar places it at 1080..1280, and the left image at
					// 0..200.
					Bitmap tempBit = overlayMark(Bit2, Bit1, singleton.getWidth() - menubarWidth, 0,
							menubarWidth,Math.round(GetSizeResolution.getinstance().screenHeight));
					Drawable drawable = new BitmapDrawable(tempBit);
					singleton.setBackgroundDrawable(drawable);
					Bit1.recycle();
					Bit1 = null;
					Bit2.recycle();
					Bit2 = null;
				}
			}
		}).get();		
		menuiconhandler = new WeakReference<Handler>(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int left_margin, right_margin;
					Bundle bundle = msg.getData();
					String align = bundle.getString("align");
					int x = bundle.getInt("x");
					int y = bundle.getInt("y");
					int width = bundle.getInt("width");
					int height = bundle.getInt("height");
					// A left icon is shifted right by its own x, or by 1 when x is 0: x=10,
					// width=50 gives 20..70.
					left_margin = align.equals("left")?((x == 0) ? 1 : x):0;
					//Reverse x coordinate of the icon
					right_margin = align.equals("right") ? 
							(int)GetSizeResolution.getinstance().GetOperaterWidth(140.0F)-(x+width) : 0;
					Rect tempRect = new Rect();  
					if(align.equals("left"))
						tempRect.set(x+left_margin, y, x + width + left_margin, y + height);
					else
						tempRect.set(singleton.getWidth() - (width + right_margin)  , y,
								singleton.getWidth()-right_margin, y + height);
					// A null align throws and is swallowed, so no rectangle is added.
					RectList.add(tempRect);
				} catch (Exception e) {
				}
			}
		}).get();
	}
	//
	//get menu bar pixel width
	//
	public int getMenubarWidth(){
		// Before measurement this returns the scaled 140-unit default without storing it.
		return menubarWidth == 0 ? Math.round(GetSizeResolution.getinstance().GetOperaterWidth_Menu(140.0F)):
			menubarWidth;
	}
	
	/**
	 * Builds a transparent screen-sized bitmap. bmp1 is scaled into the offset rectangle and bmp2
	 * into the top-left corner, with bmp2 drawn last so it lies on top where they overlap.
	 */
	public Bitmap overlayMark(Bitmap bmp1, Bitmap bmp2, int distanceLeft, int distanceTop, int width, int height) {			
		Bitmap bmOverlay = Bitmap.createBitmap((int) GetSizeResolution.getinstance().screenWidth, (int) GetSizeResolution.getinstance().screenHeight, Bitmap.Config.ARGB_8888);
		bmOverlay.eraseColor(Color.TRANSPARENT); //init Color is transparent
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp1, null, new Rect(distanceLeft, distanceTop, distanceLeft + width, distanceTop + height), null);
		canvas.drawBitmap(bmp2, null, new Rect(0, 0, width, height), null);
		return bmOverlay;
	}
	
	//
	// Create menu bar default
	//
	public void CreateMenuDefault(String align, String path) {
		// prefix /mnt to bare /sdcard/ paths
		if(!path.contains("/mnt") && path.contains("/sdcard/"))
			path="/mnt"+path;
		// Measured once per reset. Only outWidth is used from the decode; when the image can't be
		// read the width stays 0 and the next call tries again.
		if ( menubarWidth== 0 )
		{
			InputStream in = FileWriteRead.read(path);
			BitmapFactory.Options option = new WeakReference<BitmapFactory.Options>(new BitmapFactory.Options()).get();
			BitmapFactory.decodeStream(in,null,option);
			try { if (in != null) in.close(); } catch (Exception e) {}
			if (option.outWidth > 0)
				menubarWidth = Math.round(GetSizeResolution.getinstance().GetOperaterWidth_Menu(option.outWidth));
		}
		// before send message, bundle 안에 data를 세팅
		Bundle bundle = new WeakReference<Bundle>(new Bundle()).get();
		bundle.putString("align", align);
		bundle.putString("path", path);
		Message msg = new WeakReference<Message>(new Message()).get();
		msg.setData(bundle);
		// Decoding happens later on the handler's looper, not inside this call.
		menubarhandler.sendMessage(msg);
	}

	//
	// Setting menu item area
	//
	public void CreateIcon(String align, int x, int y, int width, int height) {
		// The rectangle exists only after menuiconhandler has processed this message.
		Bundle bundle = new WeakReference<Bundle>(new Bundle()).get();
		bundle.putString("align", align);
		bundle.putInt("x", x);
		bundle.putInt("y", y);
		bundle.putInt("width", width);
		bundle.putInt("height", height);
		Message msg = new WeakReference<Message>(new Message()).get();
		msg.setData(bundle);
		menuiconhandler.sendMessage(msg);
	}

	//
	// reset frame memory
	//
	public void resetinit() {
		// Leaves the background and the shared instance untouched.
		if (RectList != null) {
			RectList.clear();
		}
		menubarWidth=0;
	}
	
	@Override
	public void onClick(View v) {
		// Uses the clicked view's id as the selection index, the same native call the touch
		// listener makes.
		NativeMethod.interfaceframeSelectIndex(v.getId());
	}
	
	@SuppressWarnings("deprecation")
	public ImageView addTouchImage(Context context){
		InputStream in= FileWriteRead.read("button_push.png");
		BitmapFactory.Options option = new WeakReference<BitmapFactory.Options>
						(new BitmapFactory.Options()).get();
		Bitmap bitmap = BitmapFactory.decodeStream(in,null,option);
		try { if (in != null) in.close(); } catch (Exception e) {}
		// Both sides of the touch image are scaled from its pixel size with the menu scaling.
		FrameLayout.LayoutParams frameparam = new FrameLayout.LayoutParams
				   (Math.round(GetSizeResolution.getinstance().GetOperaterWidth_Menu(option.outWidth)),
				    Math.round(GetSizeResolution.getinstance().GetOperaterWidth_Menu(option.outHeight)));
		frameparam.gravity = Gravity.LEFT|Gravity.TOP;
		ImageView touchImage = new ImageView(context);
		touchImage.setLayoutParams(frameparam);
		Drawable drawable = new BitmapDrawable(bitmap);
		touchImage.setBackgroundDrawable(drawable);
		// Fades from opaque to transparent over one second.
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setFillAfter(true); // Tell it to persist after the animation ends
        alpha.setDuration(1000);
        touchImage.startAnimation(alpha);
		return touchImage;
	}
}
