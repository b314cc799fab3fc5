/*
 * Builds the control layer that sits over a VideoView_K and drives it: play/pause, previous/next
 * with long-press seeking, a position bar, a volume bar, a screen lock and a preview banner, all
 * placed in design coordinates through fix_x and fix_y. The video view pushes position updates
 * into timeHandle, and touches flow back through the listeners into vdo and its player. A two-tick
 * layout Timer hides the controls after inactivity; most controls stop it on press and restart it
 * on release. The static methods are the entry points: getMovie_Handler shows a splash and then
 * adds a new video view and this frame to the activity's main frame, while endvideo and
 * DW_prevpage tear both down and clear the shared KidsWORLDConfig.vdo and VCF references. When
 * KWisGoogleTV() is true, a D-pad handler moves a drawn focus pointer over a five-button grid and
 * turns key presses into synthetic touches.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.DpadManager;
import Bluepin.lib.FileWriteRead;
import Bluepin.lib.GetSizeResolution;
import Bluepin.lib.NDKActivity;
import Bluepin.lib.NDKVarDefine;
import Bluepin.lib.NativeMethod;
import Bluepin.lib.Splash;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Video_Control_Frame extends FrameLayout {
	
	/**
	 * Full-frame overlay that draws a nine-patch highlight and a finger icon around whichever
	 * button the D-pad has focused; drawDpadPointer fills location and size and then invalidates
	 * it.
	 */
	private class DpadPointer extends ImageView
	{
		final float linewidth = 7f;
		
		/**
		 * Screen coordinates of the focused button's top-left corner, copied from
		 * getLocationOnScreen; onDraw converts them to this view's own coordinates.
		 */
		public float[] location = new float[2];
		/**
		 * Width and height in pixels of the focused button.
		 */
		public float[] size= new float[2];
		
		private Paint m_paint = new Paint();
		
		private NinePatchDrawable kwselect;
		private Drawable kwfinger;
		
		public DpadPointer(Context context)
		{
			super(context);
			
			// Both drawables are looked up by resource name; onDraw skips either one that is null.
			kwselect = (NinePatchDrawable)getResources().getDrawable(KidsWORLDConfig.getIdentifier(context, "kw_select", "drawable"));
			kwfinger = getResources().getDrawable(KidsWORLDConfig.getIdentifier(context, "finger", "drawable"));
		}
		
		@Override
		protected void onDraw(Canvas canvas)
		{
			try
			{
				// Subtracting this view's own screen position turns the stored screen coordinates
				// into canvas coordinates, so the drawing stays aligned even when the frame is
				// offset on screen.
				int[] thislocation = new int[2];
				this.getLocationOnScreen(thislocation);
				
				// The highlight extends one scaled 14-unit margin beyond the button on every side;
				// with a 100x80 button at screen (200, 300), the view at (0, 0) and margins of 14
				// pixels, the bounds come out as (186, 286, 314, 394).
				float widthMargin = GetSizeResolution.getinstance().get_BSC_width(14f);
				float heightMargin = GetSizeResolution.getinstance().get_BSC_height(14f);
				
				if (kwselect != null) {
                    Rect tbounds = new Rect(
                            Math.round(location[0] - widthMargin - thislocation[0]),
                            Math.round(location[1] - heightMargin - thislocation[1]),
                            Math.round(location[0] - thislocation[0]) + Math.round(size[0] + widthMargin),
                            Math.round(location[1] - thislocation[1]) + Math.round(size[1] + heightMargin));
					kwselect.setBounds(tbounds);
					kwselect.draw(canvas);
				}
				
				if (kwfinger != null)
				{
					float width = GetSizeResolution.getinstance().get_BSC_width(50f);
					float height = GetSizeResolution.getinstance().get_BSC_height(53f);
					
					// The finger's top-left sits 25 units left of and 26 units above the
					// highlight's bottom-right corner, so at 50 by 53 units it straddles that
					// corner.
					float xPosition = location[0]+size[0]-GetSizeResolution.getinstance().get_BSC_width(25f)-thislocation[0]+widthMargin;
					float yPosition = location[1]+size[1]-GetSizeResolution.getinstance().get_BSC_height(26f)-thislocation[1]+heightMargin;
					
					Rect tbounds = new Rect(Math.round(xPosition), Math.round(yPosition),
                        Math.round(xPosition + width),
                        Math.round(yPosition + height));
					kwfinger.setBounds(tbounds);
					kwfinger.draw(canvas);
				}
			}
			catch (Exception e)
			{
				// Any exception while drawing is printed, and the rest of this draw is skipped.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * True while the screen lock is on; Set_all_Visible then changes only the lock button, and
	 * onBackPressed reveals the lock instead of leaving the player.
	 */
	public boolean m_isScreenLock;

	Button play,next,prev,home,sizeChange,lock,btn_sound;
	CustomSeekbar mMovie_Progress_SeekBar,mSoundseekbar;
	TextView txt_curTime,txt_totalTime;
	VideoView_K vdo;
	int REVISION;
	float FONT_SCALE;
	
	/**
	 * Read by the seek timer and by the prev/next release handlers; while true the seek timer
	 * keeps seeking, and the next release only clears it instead of changing video.
	 */
	public boolean islongPush;
	public static int pauseMode = 0;
	private TimerTask seekTimerTask = null;
	private Timer Seektimer = null;
	
	private TimerTask layoutTimerTask = null;
	private Timer layoutTimer = null;
	/**
	 * Two-tick flag for the layout timer: the first tick sets it and the second sees it set and
	 * hides the controls; stopping the timer clears it, so a restart always waits a full period.
	 */
	boolean toggle_task;
	Handler mPlayerHandler,mSoundHandler;
	Context context;
	Activity Ac;
	/**
	 * Allows at most one pending message to mPlayerHandler; it is set before sending and cleared
	 * when the handler runs.
	 */
	boolean mPlayertask = false;
	/**
	 * Tracks whether the volume bar is shown; it is cleared wherever the controls are hidden, so
	 * the next sound-button click opens the bar again.
	 */
	boolean isopensoundbar;
	
	private DpadPointer m_DpadPointer;
	/**
	 * D-pad focus grid encoded as row*10+column: row 0 holds home (0) and size change (1), row 1
	 * holds previous (10), play (11) and next (12).
	 */
	private final int DPAD_INDEX_HOME = 0;
	private final int DPAD_INDEX_SIZECHANGE = 1;
	private final int DPAD_INDEX_MOVIEPREV = 10;
	private final int DPAD_INDEX_MOVIEPLAY = 11;
	private final int DPAD_INDEX_MOVIENEXT = 12;
	/**
	 * States for a held center key on prev/next: NONE before the first press, DOWN after the
	 * synthetic touch-down, LONG once a key repeat has triggered a long click.
	 */
	private final int DPAD_BTN_TYPE_NONE = 30000;
	private final int DPAD_BTN_TYPE_DOWN = 30001;
	private final int DPAD_BTN_TYPE_LONG = 30002;
	private int m_currentType = DPAD_BTN_TYPE_NONE;
	/**
	 * Current D-pad focus; it starts at 0 (home) because int fields default to zero.
	 */
	int m_dpadIndex;

	FrameLayout preview_layout;
	TextView txt_preview;
	
	/**
	 * Field initializers, including isFirstInit, timeHandle and layouthandler, run before this
	 * body, so both handlers already exist when timeHandle is handed to the video view and
	 * layouthandler is posted to.
	 */
	public Video_Control_Frame(Context c,VideoView_K v) {
		super(c);

		context = c;
		vdo = v;
		FONT_SCALE = this.getResources().getDisplayMetrics().scaledDensity;
		islongPush = false;
		toggle_task = false;
		// The context must be an Activity, or this cast throws; its window manager supplies the
		// display metrics.
		Ac = (Activity)context;
		DisplayMetrics metrics = new DisplayMetrics();
		Ac.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Holds 800 minus the display height in pixels: a 720-pixel-high display gives 80, an
		// 800-pixel one gives 0, and taller displays give a negative value.
		if(800-metrics.heightPixels!=0)
			REVISION  = 800-metrics.heightPixels;
		else
			REVISION=0;
		// The frame and its background image both take the full screen size reported by
		// GetSizeResolution, centered.
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
				(int)GetSizeResolution.getinstance().screenWidth,
				(int)GetSizeResolution.getinstance().screenHeight);
		layout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		
		ImageView Back_View = new ImageView(context);
		FrameLayout.LayoutParams Back_layout = new FrameLayout.LayoutParams(
				(int)GetSizeResolution.getinstance().screenWidth,
				(int)GetSizeResolution.getinstance().screenHeight);
		Back_layout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		Back_View.setLayoutParams(Back_layout);
		Back_View.setBackgroundResource(KidsWORLDConfig.getIdentifier(context, "mov_control_back", "drawable"));
		addView(Back_View);
		
		this.setLayoutParams(layout);
		
		// Each setter adds its own view, so this order sets the drawing order above the background
		// added first; the preview banner is added last among them and starts hidden.
		set_btn_play();
		set_btn_next();
		set_btn_prev();
		set_btn_sizeChange();
		set_Txt_time();
		set_Movie_SeekBar();
		// When KWisGoogleTV() is true the volume bar is never created and mSoundseekbar stays
		// null, while the sound button is still added.
		if(!KidsWORLDGGHelper.KWisGoogleTV())
		{
			set_Sound_SeekBar();
		}
		set_btn_sound();
		set_btn_home();
		set_btn_lock();
		set_preview(false);
		
		// From here on the video view sends its position updates to timeHandle.
		v.timeHandle = timeHandle;
		
		// Sound effects for the frame and all seven buttons are turned off when the stored bgm
		// preference reads "false" or "fals".
		String bgmState = FileWriteRead.getPreferences("bgm", "bgm");
		if(bgmState.equals("false")||bgmState.equals("fals"))
		{
			setSoundEffectsEnabled(false);
			play.setSoundEffectsEnabled(false);
			next.setSoundEffectsEnabled(false);
			prev.setSoundEffectsEnabled(false);
			sizeChange.setSoundEffectsEnabled(false);
			home.setSoundEffectsEnabled(false);
			lock.setSoundEffectsEnabled(false);
			btn_sound.setSoundEffectsEnabled(false);
		}
		
		// Tapping the frame toggles the controls: if any child other than the preview banner is
		// visible, all are hidden and the auto-hide timer stops; if none is, all are shown and the
		// timer starts.
		this.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// hide the controls if any of them is showing, otherwise show them
				int Visible = View.VISIBLE;
				for(int i = 0; i < getChildCount(); i++)
				{
					if(!getChildAt(i).equals(preview_layout))
					{
					if(getChildAt(i).getVisibility() == View.VISIBLE) Visible = View.GONE;
					}
				}
				
				if(Visible == View.GONE)
				{
					FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT FALSE 8");
					set_layout_Timer(false);
				}
					
				else
				{
					FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT true 9");
					set_layout_Timer(true);
				}
				Set_all_Visible(Visible);
			}
		});
		
		FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT treu 10");
		// The hide is posted rather than run directly, so it runs after the constructor returns
		// and the frame first appears with its controls hidden.
		layouthandler.sendEmptyMessage(0);
		
		if(KidsWORLDGGHelper.KWisGoogleTV())
		{
			// Dpad setting
			m_DpadPointer = new DpadPointer(context);
			// The pointer overlay fills the frame and is brought to front, so its highlight draws
			// above every button.
			addView(m_DpadPointer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			m_DpadPointer.bringToFront();
			
			// The first pointer placement runs 500 ms after construction, on the UI thread; before
			// the buttons are laid out their width, height and screen position would read 0.
			new Handler().postDelayed(new Runnable(){

				@Override
				public void run() {
					NDKActivity.BSC_Activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							drawDpadPointer();
						}
					});
				}
			}, 500);
			
			// Replaces whatever handler DpadManager held. Because dispatchMessage is overridden,
			// every message sent to it, with its action and keycode in the data bundle, is handled
			// here on the UI thread rather than through handleMessage.
			DpadManager.getinstance().videoFrameHandler = new Handler()
			{
				@Override
				public void dispatchMessage(final Message msg)
				{
					NDKActivity.BSC_Activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							// On key release only ENTER or center matters: it resets the
							// long-press state and sends a touch-up to prev or next, ending the
							// press that an earlier key-down started.
							if (msg.getData().getInt("action", 0) == KeyEvent.ACTION_UP)
							{
								long downTime = SystemClock.uptimeMillis();
								long eventTime = SystemClock.uptimeMillis();
								// The synthetic events are at (0, 0) with no meta state; the
								// button listeners here read only the action.
								MotionEvent up_event = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, 0, 0, 0);
								
								switch (msg.getData().getInt("keycode", 0))
								{
									case KeyEvent.KEYCODE_ENTER:
									case KeyEvent.KEYCODE_DPAD_CENTER:
										m_currentType = DPAD_BTN_TYPE_NONE;
										
										switch (m_dpadIndex)
										{
											case DPAD_INDEX_MOVIEPREV:
											{
												prev.dispatchTouchEvent(up_event);
												break;
											}
											case DPAD_INDEX_MOVIENEXT:
											{
												next.dispatchTouchEvent(up_event);
												break;
											}
											default:
												break;
										}
										
										break;
								}
							}
							else if (msg.getData().getInt("action", 0) == KeyEvent.ACTION_DOWN)
							{
								// A key-down while every child is hidden only reveals the controls
								// and starts the timer, and the key itself is not acted on;
								// otherwise the key moves focus or presses the focused button.
								int Visible = View.VISIBLE;
								for (int i=0; i<getChildCount(); i++)
								{
									if (getChildAt(i).getVisibility() == View.VISIBLE)
										Visible = View.GONE;
								}
								
								if(Visible == View.VISIBLE)
								{
									FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT true 11");
									set_layout_Timer(true);
									Set_all_Visible(Visible);
								}
								else
								{
									switch (msg.getData().getInt("keycode", 0))
									{
										// Up moves from row 1 to row 0; row 0 has only two
										// columns, so next (12) becomes 2 and is clamped to size
										// change (1).
										case KeyEvent.KEYCODE_DPAD_UP:
											if (m_dpadIndex >= 10)
												m_dpadIndex -= 10;
											
											if (m_dpadIndex == 2)
												m_dpadIndex = 1;
											
											// Every navigation key restarts the auto-hide
											// countdown by stopping the timer and starting it
											// again.
											set_layout_Timer(false);
											set_layout_Timer(true);
											break;
										// Down adds 10, so home (0) goes to previous (10) and size
										// change (1) goes to play (11); a second Down leaves row 1
										// unchanged.
										case KeyEvent.KEYCODE_DPAD_DOWN:
											if (m_dpadIndex < 10)
												m_dpadIndex += 10;
											
											set_layout_Timer(false);
											set_layout_Timer(true);
											break;
										// Left stops at column 0 in either row.
										case KeyEvent.KEYCODE_DPAD_LEFT:
											if ((m_dpadIndex%10) > 0)
												m_dpadIndex--;
											
											set_layout_Timer(false);
											set_layout_Timer(true);
											break;
										// Right stops at column 1 in row 0 and at column 2 in row
										// 1; from play (11), 11%10 is 1, which is below 2, so
										// focus moves to next (12).
										case KeyEvent.KEYCODE_DPAD_RIGHT:
											if ((m_dpadIndex%10) < ((m_dpadIndex/10)==0 ? 1:2))
												m_dpadIndex++;
											
											set_layout_Timer(false);
											set_layout_Timer(true);
											break;
										case KeyEvent.KEYCODE_ENTER:
										case KeyEvent.KEYCODE_DPAD_CENTER:
										{
											// Home, size change and play get a full touch-down and
											// touch-up at once; prev and next get only the down
											// here, and their up comes from the key release above.
											long downTime = SystemClock.uptimeMillis();
											long eventTime = SystemClock.uptimeMillis();
											MotionEvent down_event = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, 0, 0, 0);
											MotionEvent up_event = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, 0, 0, 0);
											
											switch (m_dpadIndex)
											{
											case DPAD_INDEX_HOME:
												home.dispatchTouchEvent(down_event);
												home.dispatchTouchEvent(up_event);
												break;
											case DPAD_INDEX_SIZECHANGE:
												sizeChange.dispatchTouchEvent(down_event);
												sizeChange.dispatchTouchEvent(up_event);
												break;
											case DPAD_INDEX_MOVIEPREV:
												// Key repeat sends further key-downs while the
												// center key is held; the second one performs a long
												// click, and later repeats do nothing until the
												// release resets the state to NONE.
												if (m_currentType == DPAD_BTN_TYPE_NONE)
												{
													prev.dispatchTouchEvent(down_event);
													m_currentType = DPAD_BTN_TYPE_DOWN;
												}
												else if (m_currentType == DPAD_BTN_TYPE_DOWN)
												{
													prev.performLongClick();
													m_currentType = DPAD_BTN_TYPE_LONG;
												}
												
												break;
											case DPAD_INDEX_MOVIEPLAY:
												play.dispatchTouchEvent(down_event);
												play.dispatchTouchEvent(up_event);
												break;
											case DPAD_INDEX_MOVIENEXT:
												if (m_currentType == DPAD_BTN_TYPE_NONE)
												{
													next.dispatchTouchEvent(down_event);
													m_currentType = DPAD_BTN_TYPE_DOWN;
												}
												else if (m_currentType == DPAD_BTN_TYPE_DOWN)
												{
													next.performLongClick();
													m_currentType = DPAD_BTN_TYPE_LONG;
												}
												break;
											default:
												break;
											}
											
											
										}						
										default:
											break;
									}
									// After any key handled while the controls are visible, the
									// pointer moves to the new focus and is redrawn.
									drawDpadPointer();
								}
							}
						}
					});
				}
			};
		}
	}
	
	/**
	 * Creates the preview banner and its text only on the first call; every call then enables and
	 * shows it, or disables and hides it, according to ispreview.
	 */
	void set_preview(boolean ispreview)
	{
		if(preview_layout == null)
		{
			preview_layout = new FrameLayout(context);
			FrameLayout.LayoutParams preview_layout_param = new FrameLayout.LayoutParams(fix_x(326+18),fix_y(95));
			preview_layout_param.gravity = Gravity.LEFT;
			preview_layout_param.leftMargin = fix_x(0);
			preview_layout_param.topMargin = fix_y(569);
			preview_layout.setLayoutParams(preview_layout_param);
			preview_layout.setBackgroundResource(KidsWORLDConfig.getIdentifier(context, "moviepreviewbg", "drawable"));
			// Tapping the banner shows a dialog when NativeMethod reports a download state other
			// than 0; otherwise it leaves the player toward the purchase layer through
			// endvideo(true).
			preview_layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FileWriteRead.Log("i", "!!!!!!!!", "!!!!!!! PREVIEW LAYOUT TOUCH");
					if(NativeMethod.getDownloadState()!=0)
					{
						NDKActivity.ShowDialog("previewbackgrounddownload", 0, -1);
					}else
					{
						endvideo(true);
					}
				}
			});
			addView(preview_layout);
		}
		
		if(txt_preview == null)
		{
			txt_preview = new TextView(context);
			FrameLayout.LayoutParams txt_preview_param = new FrameLayout.LayoutParams(fix_x(326+18),fix_y(95));
			txt_preview_param.gravity = Gravity.TOP|Gravity.LEFT;
			txt_preview_param.leftMargin = fix_x(9+1);
			txt_preview_param.topMargin = fix_y(16+1);
			txt_preview.setLayoutParams(txt_preview_param);
			float textSize;
			
			// The text size is the smaller of the two scaled values of 26, so the text fits
			// whichever axis is scaled down more.
			if(fix_x(26)>fix_y(26))
			{
				textSize = fix_y(26);
			}else
			{
				textSize = fix_x(26);
			}
			
			txt_preview.setTextColor(Color.WHITE);
			txt_preview.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
			txt_preview.setIncludeFontPadding(false);
			txt_preview.setPadding(0, 0, 0, 0);
			// The localized format string receives 15 as its argument.
			String msg = String.format(NDKActivity.getLocalizedString("previewtimeout"), 15);
			txt_preview.setText(msg);
			preview_layout.addView(txt_preview);
		}
		if(ispreview)
		{
			preview_layout.setEnabled(true);
			preview_layout.setVisibility(View.VISIBLE);
		}else
		{			
			preview_layout.setEnabled(false);
			preview_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Copies the focused button's screen position and size into the pointer and invalidates it so
	 * onDraw repaints. It does nothing unless KWisGoogleTV() is true, and an index outside the
	 * five known values keeps the previous position.
	 */
	void drawDpadPointer()
	{
		if(KidsWORLDGGHelper.KWisGoogleTV())
		{
			int[] location = new int[2];
			
			switch (m_dpadIndex)
			{
				case DPAD_INDEX_HOME:
					home.getLocationOnScreen(location);
					m_DpadPointer.location[0] = location[0];
					m_DpadPointer.location[1] = location[1];
					m_DpadPointer.size[0] = home.getWidth();
					m_DpadPointer.size[1] = home.getHeight();
					break;
				case DPAD_INDEX_SIZECHANGE:
					sizeChange.getLocationOnScreen(location);
					m_DpadPointer.location[0] = location[0];
					m_DpadPointer.location[1] = location[1];
					m_DpadPointer.size[0] = sizeChange.getWidth();
					m_DpadPointer.size[1] = sizeChange.getHeight();
					break;
				case DPAD_INDEX_MOVIEPREV:
					prev.getLocationOnScreen(location);
					m_DpadPointer.location[0] = location[0];
					m_DpadPointer.location[1] = location[1];
					m_DpadPointer.size[0] = prev.getWidth();
					m_DpadPointer.size[1] = prev.getHeight();
					break;
				case DPAD_INDEX_MOVIEPLAY:
					play.getLocationOnScreen(location);
					m_DpadPointer.location[0] = location[0];
					m_DpadPointer.location[1] = location[1];
					m_DpadPointer.size[0] = play.getWidth();
					m_DpadPointer.size[1] = play.getHeight();
					break;
				case DPAD_INDEX_MOVIENEXT:
					next.getLocationOnScreen(location);
					m_DpadPointer.location[0] = location[0];
					m_DpadPointer.location[1] = location[1];
					m_DpadPointer.size[0] = next.getWidth();
					m_DpadPointer.size[1] = next.getHeight();
					break;
				default:
					break;
			}
			
			m_DpadPointer.invalidate();
		}
	}
	
	void set_btn_home()
	{
		home = new Button(context);
		FrameLayout.LayoutParams home_layout = new FrameLayout.LayoutParams(fix_x(50),fix_y(80));
		home_layout.gravity = Gravity.LEFT;
		home_layout.leftMargin = fix_x(17);
		home_layout.topMargin = fix_y(11);
		home.setLayoutParams(home_layout);
		home.setBackgroundResource(KidsWORLDConfig.getIdentifier(context, "btn_home", "drawable"));
		KidsWORLDConfig.setButtonWord(home, "home");
		// These touch listeners return false, so the Button still processes each event itself;
		// every touch clears isFirstInit, and only the release acts.
		home.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isFirstInit = false;
				// On release the stored play_time is reset to 0 before leaving, and
				// endvideo(false) goes to the previous page rather than the purchase layer.
				if(event.getAction()==MotionEvent.ACTION_UP)
				{
					v.playSoundEffect(android.view.SoundEffectConstants.CLICK);
					if(KidsWORLDConfig.vdo != null)KidsWORLDConfig.vdo.play_time = 0;
					endvideo(false);
				}
				return false;
			}
		});
		addView(home);
	}
	
	/**
	 * True until the user first touches a control; while it is true, the layout timer hides the
	 * controls on its second tick even if the player is neither playing nor buffering.
	 */
	boolean isFirstInit = true;
	
	void set_btn_lock()
	{
		lock = new Button(context);
		FrameLayout.LayoutParams lock_layout = new FrameLayout.LayoutParams(fix_x(67),fix_y(81));
		lock_layout.gravity = Gravity.LEFT;
		lock_layout.leftMargin = fix_x(1196);
		lock_layout.topMargin = fix_y(13);
		lock.setLayoutParams(lock_layout);
		lock.setBackgroundResource(KidsWORLDConfig.getIdentifier(context, "lock_off", "drawable"));
		KidsWORLDConfig.setButtonWord(lock, "lock");
		lock.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isFirstInit = false;
				if(event.getAction()==MotionEvent.ACTION_UP)
				{
					// Unlocking shows every control again; locking hides every child except the
					// lock button and the preview banner, background included, and clears the
					// volume bar state.
					if(m_isScreenLock)
					{
						m_isScreenLock = !m_isScreenLock;
						lock.setBackgroundResource(KidsWORLDConfig.getIdentifier(context, "lock_off", "drawable"));
						KidsWORLDConfig.setButtonWord(lock, "lock");
						Set_all_Visible(View.VISIBLE);
					}
					else
					{
						lock.setBackgroundResource(KidsWORLDConfig.getIdentifier(context, "lock_on", "drawable"));
						KidsWORLDConfig.setButtonWord(lock, "unlock");
						for(int i = 0; i < getChildCount(); i++)
						{
							if(!getChildAt(i).equals(lock)&&!getChildAt(i).equals(preview_layout))
							{
								getChildAt(i).setVisibility(View.GONE);
								isopensoundbar = false;
							}
						}
						m_isScreenLock = !m_isScreenLock;
					}
					FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT FALSE true 12");
					// In both cases the auto-hide countdown restarts, so the lock button itself
					// hides after inactivity.
					set_layout_Timer(false);
					set_layout_Timer(true);
					v.playSoundEffect(android.view.SoundEffectConstants.CLICK);
				}
				return false;
			}
		});
		m_isScreenLock = false;
		addView(lock);
	}
	
	/**
	 * Moves the volume bar's progress by one step; the device volume follows only through
	 * onProgressChanged, and only once mSoundHandler exists.
	 */
	public void set_Sound_Up()
	{
		
		mSoundseekbar.setProgress(mSoundseekbar.getProgress()+1);
	}
	
	public void set_Sound_Down()
	{
		
		mSoundseekbar.setProgress(mSoundseekbar.getProgress()-1);
	}
	
	/**
	 * Maps a volume index onto the inverted bar and applies it with no flags; with a maximum of 15
	 * and index 5, the bar goes to 10 and the music stream to 5.
	 */
	public void set_soundseekbar(int index)
	{
		mSoundseekbar.setProgress(vdo.Audio_Manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)-index);
		vdo.Audio_Manager.setStreamVolume(AudioManager.STREAM_MUSIC,index, 0);
	}
	
	/**
	 * The auto-hide countdown is restarted only while the play button is visible; the sound icon
	 * and bar are then resynced from the current device volume.
	 */
	public void set_Sound_For_Device()
	{
		if(play != null && play.getVisibility() == VISIBLE)
		{
			FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT FALSE true 13");
			set_layout_Timer(false);
			set_layout_Timer(true);
		}
		set_btnsound_img();
		mSoundseekbar.setProgress(vdo.Audio_Manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)-vdo.Audio_Manager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
	
	/**
	 * Chooses the open icon and the "sound" label for any volume above 0, and the closed icon with
	 * "mute" at 0; it does nothing before btn_sound exists.
	 */
	void set_btnsound_img()
	{
		if(btn_sound != null)
		{
			if(vdo.Audio_Manager.getStreamVolume(AudioManager.STREAM_MUSIC)>0)
			{
				btn_sound.setBackgroundResource(KidsWORLDConfig.getIdentifier(context, "btn_soundbar_open", "drawable"));
				KidsWORLDConfig.setButtonWord(btn_sound, "sound");
			}
			else
			{
				btn_sound.setBackgroundResource(KidsWORLDConfig.getIdentifier(context, "btn_soundbar_close", "drawable"));
				KidsWORLDConfig.setButtonWord(btn_sound, "mute");
			}
		}
	}
	
	void set_btn_sound()
	{
		btn_sound = new Button(context);
		FrameLayout.LayoutParams sound_layout = new FrameLayout.LayoutParams(fix_x(62),fix_y(54));
		sound_layout.gravity = Gravity.LEFT;
		sound_layout.leftMargin = fix_x(1177);
		sound_layout.topMargin = fix_y(424+256);
		btn_sound.setLayoutParams(sound_layout);
		set_btnsound_img();
		isopensoundbar = false;
		// Each click toggles the volume bar and isopensoundbar together, then restarts the
		// auto-hide countdown.
		btn_sound.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isFirstInit = false;
				if(isopensoundbar)
				{
					isopensoundbar = !isopensoundbar;
					mSoundseekbar.setVisibility(View.GONE);
				}else
				{
					mSoundseekbar.setVisibility(View.VISIBLE);
					isopensoundbar = !isopensoundbar;
				}
				
				set_layout_Timer(false);
				set_layout_Timer(true);
				v.playSoundEffect(android.view.SoundEffectConstants.CLICK);
			}
		});
		addView(btn_sound);
	}
	
	void set_Sound_SeekBar()
	{
		// Each decoded bitmap is rescaled to fix_x of its width and fix_y of its height before the
		// bar is built, so the images follow the same scaling as the layout margins.
		Bitmap background = BitmapFactory.decodeResource(context.getResources(),KidsWORLDConfig.getIdentifier(context, "sound_seekbar_timeline", "drawable"));
		Bitmap progress = BitmapFactory.decodeResource(context.getResources(),KidsWORLDConfig.getIdentifier(context, "sound_seekbar_timeline_check", "drawable"));
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(),KidsWORLDConfig.getIdentifier(context, "btn_sound_head", "drawable"));
		mSoundseekbar = new CustomSeekbar(context, 
				Bitmap.createScaledBitmap(background,fix_x(background.getWidth()), fix_y(background.getHeight()), true),
				Bitmap.createScaledBitmap(progress,fix_x(progress.getWidth()), fix_y(progress.getHeight()), true),
				Bitmap.createScaledBitmap(thumb,fix_x(thumb.getWidth()), fix_y(thumb.getHeight()), true)
				,null,0);
		
		// The cast needs CustomSeekbar to already carry FrameLayout.LayoutParams; only gravity and
		// margins are changed here.
		FrameLayout.LayoutParams SeekBar_layout = (FrameLayout.LayoutParams)mSoundseekbar.getLayoutParams();
		SeekBar_layout.gravity = Gravity.TOP |Gravity.LEFT;
		SeekBar_layout.leftMargin =  fix_x(1183);
		SeekBar_layout.topMargin =  fix_y(333);
		// The range is the stream's maximum volume and the position is the maximum minus the
		// current volume, so with maximum 15 and volume 12 the bar starts at 3; it starts hidden
		// and opens only from the sound button.
		mSoundseekbar.setMaxValue(vdo.Audio_Manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		mSoundseekbar.setProgress(vdo.Audio_Manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)-vdo.Audio_Manager.getStreamVolume(AudioManager.STREAM_MUSIC));
		mSoundseekbar.setVisibility(View.GONE);
		mSoundseekbar.setOnSeekBarChangeListener(new CustomSeekbar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(CustomSeekbar seekBar)
			{
				if(mSoundHandler != null)
				{
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putBoolean("layouttimer", true);
					msg.setData(bundle);
					mSoundHandler.sendMessage(msg);
				}
				FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT FALSE true 14");
				set_layout_Timer(false);
				set_layout_Timer(true);
			}
			
			@Override
			public void onStartTrackingTouch(CustomSeekbar seekBar) {
				isFirstInit = false;
				// Dragging from zero volume first unmutes the music stream.
				int nowVolume = vdo.Audio_Manager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if(nowVolume == 0)
				{
					vdo.Audio_Manager.setStreamMute(AudioManager.STREAM_MUSIC, false);
				}
				// The volume handler is created on the first drag, so progress changes before any
				// drag do not reach the device volume.
				if(mSoundHandler == null){
					mSoundHandler = new Handler()
					{
						@Override
						public void handleMessage(Message msg) {
							// the seekbar is inverted: progress 0 means maximum volume
							if(msg.getData().getInt("seekto",-1)!=-1)
							{
								vdo.Audio_Manager.setStreamVolume(AudioManager.STREAM_MUSIC,vdo.Audio_Manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)-msg.getData().getInt("seekto"), 0);
								set_btnsound_img();
							}
						}

					};
				}
				
				if(mSoundHandler != null)
				{
					Message msg = new Message();
					Bundle bundle = new Bundle();
					// The first message carries the current position right away, and the auto-hide
					// timer stays stopped for the whole drag; onStopTrackingTouch restarts it.
					bundle.putBoolean("layouttimer", false);
					bundle.putInt("seekto", seekBar.getProgress());
					msg.setData(bundle);
					mSoundHandler.sendMessage(msg);					
					FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT FALSE 15");
					set_layout_Timer(false);
				}
			}
			
			@Override
			public void onProgressChanged(CustomSeekbar seekBar, int progress,
					boolean fromUser) {
				if(mSoundHandler != null)
				{
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("seekto", seekBar.getProgress());
					msg.setData(bundle);
					mSoundHandler.sendMessage(msg);
				}
			}
		});			
		addView(mSoundseekbar);
	}
	
	void set_Movie_SeekBar()
	{
		Bitmap background = BitmapFactory.decodeResource(context.getResources(),KidsWORLDConfig.getIdentifier(context, "btn_movplayer_timeline", "drawable"));
		Bitmap progress = BitmapFactory.decodeResource(context.getResources(),KidsWORLDConfig.getIdentifier(context, "btn_movplayer_timeline_check", "drawable"));
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(),KidsWORLDConfig.getIdentifier(context, "btn_movplayer_head", "drawable"));
		Bitmap downloadprogress = BitmapFactory.decodeResource(context.getResources(),KidsWORLDConfig.getIdentifier(context, "btn_movplayer_timeline_loading", "drawable"));
		// Unlike the volume bar, this bar gets a fourth bitmap and 1 where the volume bar passes
		// null and 0.
		mMovie_Progress_SeekBar = new CustomSeekbar(context, 
				Bitmap.createScaledBitmap(background,fix_x(background.getWidth()), fix_y(background.getHeight()), true),
				Bitmap.createScaledBitmap(progress,fix_x(progress.getWidth()), fix_y(progress.getHeight()), true),
				Bitmap.createScaledBitmap(thumb,fix_x(thumb.getWidth()), fix_y(thumb.getHeight()), true)
				,Bitmap.createScaledBitmap(downloadprogress,fix_x(downloadprogress.getWidth()), fix_y(downloadprogress.getHeight()), true)
				,1);
		
		FrameLayout.LayoutParams SeekBar_layout = (FrameLayout.LayoutParams)mMovie_Progress_SeekBar.getLayoutParams();
		SeekBar_layout.gravity = Gravity.TOP |Gravity.LEFT;
		SeekBar_layout.leftMargin =  fix_x(235);
		SeekBar_layout.topMargin =  fix_y(683);
		// 100 is only a starting range; each timeHandle message replaces it with the duration in
		// milliseconds, so progress is measured in milliseconds.
		mMovie_Progress_SeekBar.setMaxValue(100);
		mMovie_Progress_SeekBar.setOnSeekBarChangeListener(new CustomSeekbar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(CustomSeekbar seekBar) {
				// Releasing does nothing while loading or during preview playback; otherwise it
				// marks tracking as finished, sends the position under "seekto" if the position
				// handler exists, and restarts the auto-hide timer.
				if(!vdo.nowLoading&&!vdo.isPreviewPlay)
				{
					if(vdo.mExoPlayer == null)
					{
		
					}else
					if(mPlayerHandler != null)
					{
						mPlayertask = true;
						
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("seekto", seekBar.getProgress());
						isstoptracking = true;
						msg.setData(bundle);
						mPlayerHandler.sendMessage(msg);
					}
					FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT true 16");
					set_layout_Timer(true);
				}
			}
			
			@Override
			public void onStartTrackingTouch(CustomSeekbar seekBar) {
				isFirstInit = false;
				if(!vdo.nowLoading&&!vdo.isPreviewPlay)
				{
					// A drag starts seeking only when a player exists and its position is above 0:
					// updates stop, playback pauses, and the position handler is created once.
					if(vdo.mExoPlayer == null||vdo.mExoPlayer.getCurrentPosition()<=0)
					{
					}
					else
					{					
						isstoptracking = false;
						vdo.StopUpdateTimer();
						vdo.mExoPlayer.setPlayWhenReady(false);						
						if(mPlayerHandler==null)
						{
					
							mPlayerHandler = new Handler()
							{
	
								@Override
								public void handleMessage(final Message msg) {
									if(vdo.mExoPlayer != null){	
										
										// Only a message with a "progress" key moves cur_time and
										// the current-time label, and once isstoptracking is set
										// it also seeks there and resumes; every message clears
										// mPlayertask so the next change can be sent.
										if(mPlayertask)
										{
											if(msg.getData().getInt("progress",-1)!=-1)
											{
												if(vdo.mExoPlayer.getPlayWhenReady())
												{
													vdo.StopUpdateTimer();	
													vdo.mExoPlayer.setPlayWhenReady(false);
												}
												FileWriteRead.Log("d", "Progress", " "+1);
												// Progress is in milliseconds: 125000 gives 125
												// seconds, shown as 02:05.
												int curTime = msg.getData().getInt("progress")/1000;
												if(isstoptracking)
												{											
													vdo.doseek(msg.getData().getInt("progress"));
													vdo.mExoPlayer.setPlayWhenReady(true);
													btn_setstart();
												}
												vdo.cur_time = msg.getData().getInt("progress");
												txt_curTime.setText(String.format("%02d:%02d",curTime/60,curTime%60));
											}
										}
										mPlayertask = false;
									}
								}
	
							};
						}
					}
					FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT FALSE 17");
					set_layout_Timer(false);
				}			
			}
			
			@Override
			public void onProgressChanged(CustomSeekbar seekBar, int progress,
					boolean fromUser) {
				if(!vdo.nowLoading&&!vdo.isPreviewPlay)
				{
					// Live updates during a drag are sent only while the player is paused and no
					// earlier message is pending, so fast drags drop intermediate positions
					// instead of queuing them.
					if(vdo.mExoPlayer == null ||vdo.mExoPlayer.getPlayWhenReady())
					{		
					}else
					{
						if(!mPlayertask)
						{
							if(mPlayerHandler != null)
							{
								mPlayertask = true;
								
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putInt("seekto", seekBar.getProgress());
								bundle.putInt("progress", progress);
								bundle.putBoolean("isstoptracking", false);
								msg.setData(bundle);
								isstoptracking = false;
								mPlayerHandler.sendMessage(msg);
							
							}
						}
					}
				}			
			}
			
		});			
		addView(mMovie_Progress_SeekBar);
		
	}
	boolean isstoptracking;
	
	/**
	 * Applies one visibility to the controls, never to the preview banner, after resyncing the
	 * volume icon and bar. While locked only the lock button changes; while unlocked the volume
	 * bar can be hidden here but is never shown, because only the sound button opens it.
	 */
	void Set_all_Visible(int Visible)
	{
		set_btnsound_img();
		mSoundseekbar.setProgress(vdo.Audio_Manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)-vdo.Audio_Manager.getStreamVolume(AudioManager.STREAM_MUSIC));
		for(int i = 0; i < getChildCount(); i++)
		{
			if(!getChildAt(i).equals(preview_layout))
			{
				if(m_isScreenLock&&getChildAt(i).equals(lock))
				{
					getChildAt(i).setVisibility(Visible);
				}else if(!m_isScreenLock)
				{
					if(getChildAt(i).equals(mSoundseekbar))
					{
						if(Visible != View.VISIBLE)
						{
							getChildAt(i).setVisibility(Visible);
							isopensoundbar = false;
						}
					}else
					{
						getChildAt(i).setVisibility(Visible);
					}
				}
			}
		}
	}
	
	/**
	 * The two time labels share one text size, the smaller of the scaled values of 30, and sit on
	 * the same row at left margins 155 and 1045 around the position bar.
	 */
	void set_Txt_time()
	{	
		float textSize;
		if(fix_x(30)>fix_y(30))
		{
			textSize = fix_y(30);
		}else
		{
			textSize = fix_x(30);
		}
		txt_curTime = new TextView(context);
		txt_curTime.setGravity(Gravity.LEFT);
		FrameLayout.LayoutParams cur_layout = new FrameLayout.LayoutParams(fix_x(200), fix_y(40));
		cur_layout.gravity = Gravity.LEFT;
		cur_layout.leftMargin = fix_x(155);
		cur_layout.topMargin = fix_y(695);
		txt_curTime.setTextColor(Color.WHITE);
		txt_curTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		txt_curTime.setLayoutParams(cur_layout);
		txt_curTime.setGravity(Gravity.LEFT);
		txt_curTime.setIncludeFontPadding(false);
		txt_curTime.setPadding(0, 0, 0, 0);
		addView(txt_curTime);
				
		txt_totalTime = new TextView(context);
		txt_totalTime.setGravity(Gravity.LEFT);
		FrameLayout.LayoutParams total_layout = new FrameLayout.LayoutParams(fix_x(200), fix_y(40));
		total_layout.gravity = Gravity.LEFT;
		total_layout.leftMargin = fix_x(1045);
		total_layout.topMargin = fix_y(695);
		txt_totalTime.setTextColor(Color.WHITE);
		txt_totalTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		txt_totalTime.setLayoutParams(total_layout);
		txt_totalTime.setGravity(Gravity.LEFT);
		txt_totalTime.setIncludeFontPadding(false);
		txt_totalTime.setPadding(0, 0, 0, 0);
		addView(txt_totalTime);

	}
	
	/**
	 * The size-change button is created but never added to the frame; the constructor's
	 * sound-effect setup and the D-pad size-change slot still call it, so it must exist before
	 * them.
	 */
	void set_btn_sizeChange()
	{		
		sizeChange = new Button(context);
	}
	
	/**
	 * Disabling hides the button with alpha 0 while it keeps its space; enabling restores full
	 * opacity. It does nothing before prev exists.
	 */
	void set_previmg(boolean isEnable)
	{
		if(prev!=null)
		{
			if(isEnable)
			{
				prev.setEnabled(true);
				prev.setAlpha(1);
			}else
			{
				prev.setEnabled(false);
				prev.setAlpha(0);
			}
		}
	}
	
	void set_btn_prev()
	{
		prev = new Button(context);
		FrameLayout.LayoutParams prev_layout = new FrameLayout.LayoutParams(fix_x(91),fix_y(77));
		prev_layout.gravity = Gravity.LEFT;
		prev_layout.leftMargin = fix_x(187);
		if(KidsWORLDGGHelper.KWisGoogleTV()){prev_layout.topMargin = fix_y(338);}
		else{prev_layout.topMargin = fix_y(338);}
		prev.setLayoutParams(prev_layout);
		set_previmg(true);
		prev.setBackgroundResource(KidsWORLDConfig.getIdentifier(context, "btn_prev", "drawable"));
		KidsWORLDConfig.setButtonWord(prev, "prev");
		// Touches are ignored while loading or without a player. A press stops auto-hide and
		// starts the seek timer with a backward step of 1000; a release ends the seek timer,
		// resumes playback and restarts auto-hide, and calls goPrev only when no long press was in
		// progress.
		prev.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isFirstInit = false;
				if(vdo.nowLoading||vdo.mExoPlayer == null){
				}else
				{
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT FALSE 1");
						set_layout_Timer(false);
						seekStep = -1000;
						set_Seek_Timer(true);
						break;
					case MotionEvent.ACTION_UP:
						if(islongPush)
							islongPush = false;
						else{
							btn_setstart();
							vdo.goPrev();
						}
						vdo.mExoPlayer.setPlayWhenReady(true);
						set_Seek_Timer(false);
						FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT true 2");
						set_layout_Timer(true);
						v.playSoundEffect(android.view.SoundEffectConstants.CLICK);
						break;
					default : break;
					}
				}
				return false;
			}
		});	
		addView(prev);		
	}
	
	void set_nextimg(boolean isEnable)
	{
		if(next!=null)
		{
			if(isEnable)
			{
				next.setEnabled(true);
				next.setAlpha(1);
			}else
			{
				next.setEnabled(false);
				next.setAlpha(0);
			}
		}
	}
	
	void set_btn_next()
	{		
		next = new Button(context);
		FrameLayout.LayoutParams next_layout = new FrameLayout.LayoutParams(fix_x(91),fix_y(77));
		next_layout.gravity = Gravity.LEFT;
		next_layout.leftMargin = fix_x(1000);
		if(KidsWORLDGGHelper.KWisGoogleTV()){next_layout.topMargin = fix_y(338);}
		else{next_layout.topMargin = fix_y(338);}
		next.setLayoutParams(next_layout);
		set_nextimg(true);
		next.setBackgroundResource(KidsWORLDConfig.getIdentifier(context, "btn_next", "drawable"));
		KidsWORLDConfig.setButtonWord(next, "next");
		// Same shape as prev with a forward step of 1000, except that a short release calls
		// videocomplete(true), and only the long-press release resumes playback itself.
		next.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isFirstInit = false;
				if(vdo.nowLoading||vdo.mExoPlayer == null){
				}else
				{	
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						seekStep = 1000;
						set_Seek_Timer(true);
						FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT FALSE 3");
						set_layout_Timer(false);
						break;
					case MotionEvent.ACTION_UP:
						if(islongPush)
						{
							islongPush = false;
							vdo.mExoPlayer.setPlayWhenReady(true);
						}
						else
						{
							btn_setstart();
							vdo.videocomplete(true);
						}
						set_Seek_Timer(false);
						FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT true 4");
						set_layout_Timer(true);
						v.playSoundEffect(android.view.SoundEffectConstants.CLICK);
						break;
					default : break;
					}
				}
				return false;
			}
		});	
		addView(next);
	}
	
	/**
	 * Signed step passed to Seek_Position by the seek timer; each press sets it to -1000 or 1000,
	 * and it doubles while the press lasts.
	 */
	int seekStep;
	
	/**
	 * Starts the repeating seek task only if none is running, so a second press does not add
	 * another; passing false cancels it. Exceptions from Timer are swallowed.
	 */
	public void set_Seek_Timer(boolean set)
	{
		try{
		if(set&&Seektimer == null)
		{			
			// while long-pressed, seek repeatedly and double the step up to a limit
			seekTimerTask = new TimerTask(){
				@Override
				public void run() {
					if(islongPush)
					{
						vdo.Seek_Position(seekStep);
						// Doubling stops once the size passes 32000: the steps run 1000, 2000,
						// 4000 up to 32000, then 64000, and stay at 64000.
						if(Math.abs(seekStep)<=(1000*32))
							seekStep = seekStep*2;
					}
				}
			};
			// The task runs at once and then every 990 ms on the Timer's own thread, not the UI
			// thread, and it seeks only while islongPush is true.
			Seektimer = new Timer();
			Seektimer.schedule(seekTimerTask, 0, 990);
		}else if(Seektimer != null&&seekTimerTask != null)
		{
			Seektimer.cancel();
			Seektimer = null;
			seekTimerTask.cancel();
			seekTimerTask = null;

		}
		}catch(IllegalStateException e)
		{
			
		}
		catch(Exception e1)
		{
			
		}
	}
	
	/**
	 * Arms the auto-hide countdown only when none is running, so repeated true calls keep the
	 * original deadline, and callers pass false then true to restart it. Passing false cancels the
	 * countdown and clears toggle_task.
	 */
	public void set_layout_Timer(boolean set)
	{
		FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT 1 : "+set);
		if(set&&layoutTimer==null)
		{
			FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT 2 : "+set);
			// the first tick arms the toggle, the next one hides the controls
			layoutTimerTask = new TimerTask(){
				@Override
				public void run() {
					try{
					FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT 5 : "+toggle_task);
					if(toggle_task){	
						toggle_task = false;
						FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT 6 : "+toggle_task);
						if(layoutTimer != null&&layoutTimerTask !=null){
							FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT 7 : "+toggle_task);			
							layoutTimer.cancel();
							layoutTimer = null;
							layoutTimerTask.cancel();
							layoutTimerTask = null;
						}	

			            if (KidsWORLDConfig.vdo == null) {
                            FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT 7 -1 ");
                        } else if(KidsWORLDConfig.vdo.mExoPlayer == null)
                        {
                            FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT 7 - 2 ");
                        }else
                        {
                            FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT 7 - 3 PLAY : "+KidsWORLDConfig.vdo.mExoPlayer.getPlayWhenReady()+", FIRST : "+isFirstInit+", ISBUF : "+KidsWORLDConfig.vdo.isNowBuffering);
                        }
					// On the second tick the timer always stops; the hide message is sent only on
					// the very first countdown, or when a player exists and is playing or
					// buffering, so paused video keeps its controls on screen.
					if(isFirstInit||((KidsWORLDConfig.vdo != null)&&(KidsWORLDConfig.vdo.mExoPlayer != null)&&(KidsWORLDConfig.vdo.mExoPlayer.getPlayWhenReady()||KidsWORLDConfig.vdo.isNowBuffering)))
					{
						isFirstInit = false;
						FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT 8 : "+toggle_task);
						// The hide goes through layouthandler, which runs on the thread that built
						// the frame, since this task runs on the Timer's thread.
						layouthandler.sendEmptyMessage(0);
					}
					}else{
						toggle_task = true;
				
					}	}catch(Exception e)
					{
						
					}
				}
			};
			layoutTimer = new Timer();
			// With delay 0 and a period of 2990 ms, the first tick comes at once and only sets
			// toggle_task, so the hide happens about 2990 ms after arming.
			layoutTimer.schedule(layoutTimerTask, 0, 2990);	
		}else
		{
			FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT 3 : "+set);
			 if(layoutTimer != null&&layoutTimerTask !=null){
				 FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT 4 : "+set);			
				layoutTimer.cancel();
				layoutTimer = null;
				layoutTimerTask.cancel();
				layoutTimerTask = null;
			}
			toggle_task = false;
		}
	}
	
	/**
	 * Stops position updates without changing the player's play flag or the btn_pause image;
	 * onPause pairs it with vdo.setpause().
	 */
	public void btn_setpause(){
		vdo.StopUpdateTimer();
		play.setBackgroundResource(KidsWORLDConfig.getIdentifier(context, "btn_pause", "drawable"));
		KidsWORLDConfig.setButtonWord(play, "pause");
	}
	
	/**
	 * Pauses the player, stops updates and switches the button to the btn_play image; it requires
	 * a non-null player.
	 */
	public void set_pause(){
		vdo.mExoPlayer.setPlayWhenReady(false);
		vdo.StopUpdateTimer();
		play.setBackgroundResource(KidsWORLDConfig.getIdentifier(context, "btn_play", "drawable"));
		KidsWORLDConfig.setButtonWord(play, "play");
	}
	
	/**
	 * Restarts updates and shows btn_pause without changing the player's play flag; after seeks
	 * and track changes the caller handles playback itself.
	 */
	public void btn_setstart(){
		vdo.startUpdateTimer();
		play.setBackgroundResource(KidsWORLDConfig.getIdentifier(context, "btn_pause", "drawable"));
		KidsWORLDConfig.setButtonWord(play, "pause");
	}
	
	/**
	 * Full resume: sets the play flag, restarts updates and shows btn_pause; it requires a
	 * non-null player.
	 */
	public void set_start(){
		vdo.mExoPlayer.setPlayWhenReady(true);
		vdo.startUpdateTimer();
		play.setBackgroundResource(KidsWORLDConfig.getIdentifier(context, "btn_pause", "drawable"));
		KidsWORLDConfig.setButtonWord(play, "pause");
	}
	
	void set_btn_play()
	{		
		play = new Button(context);
		FrameLayout.LayoutParams play_layout = new FrameLayout.LayoutParams(fix_x(123),fix_y(133));
		play_layout.gravity = Gravity.LEFT;
		play_layout.leftMargin = fix_x(578);
		if(KidsWORLDGGHelper.KWisGoogleTV()){play_layout.topMargin = fix_y(310);}
		else{play_layout.topMargin = fix_y(310);}
		play.setLayoutParams(play_layout);
		// The button starts out showing btn_pause.
		play.setBackgroundResource(KidsWORLDConfig.getIdentifier(context, "btn_pause", "drawable"));
		KidsWORLDConfig.setButtonWord(play, "pause");
		// While loading, touches are ignored. A press stops auto-hide; a release toggles between
		// set_pause and set_start according to the player's current play flag and then restarts
		// auto-hide, and without a player the release only restarts auto-hide.
		play.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isFirstInit = false;
				if(vdo.nowLoading){
				}else
				{
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT FALSE 5");
						set_layout_Timer(false);	
						break;
					case MotionEvent.ACTION_UP:
						if(vdo.mExoPlayer != null)
						{
							if(vdo.mExoPlayer.getPlayWhenReady())
							{
								set_pause();
							}else{
								set_start();
							}
							v.playSoundEffect(android.view.SoundEffectConstants.CLICK);
						}
						FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT true 6");
						set_layout_Timer(true);	
						break;
					default : break;
					}
				}
				return false;
			}
		});	
		addView(play);
	}
	
	/**
	 * Packs the folder, file names and preview flag into a message with no "splash" key and sends
	 * it from the UI thread, so getMovie_Handler, created there on first use, starts at the splash
	 * stage.
	 */
	public static void Set_Movie_View(final String folderPath,final String Filenames,final boolean isprevplay){
		Bundle bd = new Bundle();
		bd.putString("FOLDER", folderPath);
		bd.putString("FILES", Filenames);
		bd.putBoolean("ISPREVPLAY", isprevplay);
		final Message Msg = new Message();
		Msg.setData(bd);
		NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getMovie_Handler().sendMessage(Msg);
			}
		});		
	}
	
	public static void closePlayer(){
		endvideo(false);
		NDKActivity.toggleprogress(1);
	}
	
	public static void startNextPlay(boolean isPrePlay)
	{
		if(KidsWORLDConfig.vdo != null)
		{
			KidsWORLDConfig.vdo.startPlay(isPrePlay);
		}
	}
	
	/**
	 * Assumes KidsWORLDConfig.VCF is set. While locked, Back only brings back the lock button and
	 * restarts auto-hide; otherwise it resets play_time and leaves through endvideo(false).
	 */
	public static void onBackPressed(){
		if(KidsWORLDConfig.VCF.m_isScreenLock)
		{
			if(KidsWORLDConfig.VCF.lock.getVisibility() == View.GONE)
			KidsWORLDConfig.VCF.lock.setVisibility(View.VISIBLE);
			FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT FALSE true 7");
			KidsWORLDConfig.VCF.set_layout_Timer(false);	
			KidsWORLDConfig.VCF.set_layout_Timer(true);
		}else{
			if(KidsWORLDConfig.vdo!=null)
				KidsWORLDConfig.vdo.play_time = 0;
			endvideo(false);			
		}
	}
	
	/**
	 * Resumes the video with any exception swallowed, then reads the music volume and writes the
	 * same value back with no flags before resyncing the sound icon and bar; failures in the
	 * resync are swallowed too.
	 */
	public static void onResume()
	{
		if(KidsWORLDConfig.vdo!=null)
		{
			try{
			FileWriteRead.Log("i","!!!!!!!","!!!!!!! PAUSE AND RESUME RESUME VIDEO");
			KidsWORLDConfig.vdo.setresume();
			}catch(IllegalStateException e)
			{
			
			}
			catch(Exception e)
			{
				
			}
			if(KidsWORLDConfig.vdo!=null)
			{
				int nowVolume = ((AudioManager)NDKActivity.BSC_Activity.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);			
				((AudioManager)NDKActivity.BSC_Activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, nowVolume, 0);
				try{
					KidsWORLDConfig.VCF.set_Sound_For_Device();
				}catch(Exception e){}
			}
		}
	}
	
	/**
	 * Runs only when a player exists; it stops updates, pauses through the video view and releases
	 * the sleep lock that getMovie_Handler took.
	 */
	public static void onPause()
	{
		if(KidsWORLDConfig.vdo != null && KidsWORLDConfig.vdo.mExoPlayer != null){	
			KidsWORLDConfig.VCF.btn_setpause();
			KidsWORLDConfig.vdo.setpause();
			NDKActivity.unlocksleep();
		}
	}
	
	/**
	 * Full teardown in this order: stop the video view's callbacks and update timer, drop pending
	 * buffering messages, release the video, give the GL view back the full screen, remove both
	 * views, then clear the shared references and the D-pad handler so nothing reaches the removed
	 * frame; only then does it navigate to the purchase layer or the previous page.
	 */
	public static void DW_prevpage(boolean isGotoPurchaseLayer)
	{
		if(KidsWORLDConfig.vdo != null)
		{
			KidsWORLDConfig.vdo.removeCallback();
			if(KidsWORLDConfig.vdo.updateTimerTask!=null)
			{
				KidsWORLDConfig.vdo.updateTimerTask.cancel();
				KidsWORLDConfig.vdo.timer.cancel();
			}
			if(KidsWORLDConfig.vdo.buffendHandler != null)
			{
				KidsWORLDConfig.vdo.buffendHandler.removeMessages(0);
			}
			KidsWORLDConfig.vdo.releasevideo(true);
			
			// Undoes the 10x10 off-screen shrink that getMovie_Handler applies to the GL view,
			// restoring the full screen size, centered.
			FrameLayout.LayoutParams mGLViewframeparam = new FrameLayout.LayoutParams((int)GetSizeResolution.getinstance().screenWidth, (int)GetSizeResolution.getinstance().screenHeight);
			mGLViewframeparam.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
			NDKActivity.getNDKGlview().getGLview().setLayoutParams(mGLViewframeparam);
			
			NDKActivity.BSC_Activity.mainFrame.removeView(KidsWORLDConfig.vdo);
			NDKActivity.BSC_Activity.mainFrame.removeView(KidsWORLDConfig.VCF);
			KidsWORLDConfig.vdo = null;
			KidsWORLDConfig.VCF = null;
			
			if(DpadManager.getinstance()!=null)
				DpadManager.getinstance().videoFrameHandler = null;
			
			if(isGotoPurchaseLayer)
			{
				NativeMethod.gopurchaselayer();
			}else
			{
				NativeMethod.prevpage();
			}
			NDKActivity.toggleprogress(1);
		}
		
		// These last steps run even when no video was open.
		KidsWORLDConfig.isQuitMoviePage = true;
		NDKActivity.unlocksleep();
		System.gc();
	}
	
	/**
	 * Returns at once: the splash is loaded now, and DW_prevpage runs 1000 ms later on a Handler
	 * bound to the caller's Looper, so this must be called from a thread that has one, such as the
	 * UI thread.
	 */
	public static void endvideo(final boolean isGotoPurchase){

		if(KidsWORLDConfig.vdo != null)
		{
			if(KidsWORLDConfig.vdo.buffendHandler != null)
			{
				KidsWORLDConfig.vdo.buffendHandler.removeMessages(0);
			}
		}
		NDKActivity.toggleprogress(1);
		NDKActivity.loadSplashImage();
		
		// leave the player after the splash image has had time to show
		Handler splashDelayHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{		
				FileWriteRead.Log("i","!!!!!!!","!!!!!!!! DW_PREVPAGE");
				DW_prevpage(isGotoPurchase);			
			}
		};
		
		splashDelayHandler.sendEmptyMessageDelayed(0, 1000);
	}
	
	/**
	 * Posts to the caller's Looper, so the error dialog and endvideo(false) run after the current
	 * message finishes.
	 */
	public static void PrevPage()
	{
		new Handler().post(new Runnable()
		{
			@Override
			public void run() 
			{
				NDKActivity.ShowDialog("videoplay_error", NDKVarDefine.BUTTON_TYPE_TOAST,NDKVarDefine.NORETURNMSGTAG);
				endvideo(false);				
			}
		});
	}

	/**
	 * One-shot timer that waits out the splash before the player is built; it is held statically
	 * so a newer request can cancel an older one.
	 */
	public static TimerTask Movie_Splash_Timer_Task;
	public static Timer Movie_Splash_Timer;
	private static Handler Movie_Handler = null;

	/**
	 * Two-stage handler keyed by the "splash" int in each message: 0 shows the splash and
	 * schedules the second stage, 1 replaces any open player with a new video view and control
	 * frame.
	 */
	public static Handler getMovie_Handler() {
	if(Movie_Handler==null){
		Movie_Handler = new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			
			Bundle bd = msg.getData();
			if(bd.getInt("splash",0)==0)
			{
				// show the splash first, then come back with "splash" set to build the player
				if(Movie_Splash_Timer_Task!=null)
				{
					Movie_Splash_Timer_Task.cancel();
					Movie_Splash_Timer_Task = null;
					Movie_Splash_Timer.cancel();
					Movie_Splash_Timer=null;
				}
				Movie_Splash_Timer_Task = new TimerTask(){
				
					@Override
					public void run() {
						// One second later the stage-1 message is sent only if Splash has an
						// instance; the task is scheduled once, so when there is none nothing
						// further happens.
						if(Splash.getinstance()!=null)
						{
							Movie_Splash_Timer_Task.cancel();
							Movie_Splash_Timer_Task = null;
							Movie_Splash_Timer.cancel();
							Movie_Splash_Timer=null;
							Bundle bn = new Bundle();
							bn.putString("FOLDER", bd.getString("FOLDER"));
							bn.putString("FILES", bd.getString("FILES"));
							bn.putBoolean("ISPREVPLAY", bd.getBoolean("ISPREVPLAY",false));
							// The message goes back through Movie_Handler so stage 1 runs on the
							// handler's own thread instead of the Timer thread.
							bn.putInt("splash", 1);
							Message msg = new Message();
							msg.setData(bn);
							Movie_Handler.sendMessage(msg);
						}
					}
					
				};
				
				Movie_Splash_Timer = new Timer();
				Movie_Splash_Timer.schedule(Movie_Splash_Timer_Task, 1000);		
				NDKVarDefine.CUR_DISPLAY_STATUS = NDKVarDefine.BSC_SPLASH;
				NDKActivity.loadSplashImage();
			}else
			{						
				if(KidsWORLDConfig.vdo!=null)
				{
					// release the open player and take its views away, as DW_prevpage does
					KidsWORLDConfig.vdo.StopUpdateTimer();
					KidsWORLDConfig.vdo.releasevideo(true);
					NDKActivity.BSC_Activity.mainFrame.removeView(KidsWORLDConfig.vdo);
					NDKActivity.BSC_Activity.mainFrame.removeView(KidsWORLDConfig.VCF);
					KidsWORLDConfig.vdo = null;
					KidsWORLDConfig.VCF = null;
					if(DpadManager.getinstance()!=null)
						DpadManager.getinstance().videoFrameHandler = null;
				}
				 
				// Keeps the device awake during playback; DW_prevpage and onPause release the
				// lock.
				NDKActivity.locksleep();
				
				KidsWORLDConfig.vdo = new VideoView_K(NDKActivity.BSC_Activity,bd.getString("FOLDER"),bd.getString("FILES"),bd.getBoolean("ISPREVPLAY",false));
				KidsWORLDConfig.VCF = new Video_Control_Frame(NDKActivity.BSC_Activity,KidsWORLDConfig.vdo);
				KidsWORLDConfig.isQuitMoviePage = false;
				

				// While video plays, the GL view is shrunk to 10x10 pixels and pushed right by the
				// scaled width of 1500; DW_prevpage restores it.
				FrameLayout.LayoutParams lay = (FrameLayout.LayoutParams) NDKActivity.getNDKGlview().getGLview().getLayoutParams();
				lay.width = 10;
				lay.height = 10;
				lay.setMargins((int)GetSizeResolution.getinstance().get_BSC_width(1500), 0, 0, 0);
				NDKActivity.getNDKGlview().getGLview().setLayoutParams(lay);
				// The control frame is added after the video view, so it draws on top and receives
				// touches first.
				NDKActivity.BSC_Activity.mainFrame.addView(KidsWORLDConfig.vdo);
				NDKActivity.BSC_Activity.mainFrame.addView(KidsWORLDConfig.VCF);				
				NDKActivity.removeSplashImage();
				NDKVarDefine.CUR_DISPLAY_STATUS = NDKVarDefine.MOVIE_DISPLAY;
			}
		}

		};
	}
		return Movie_Handler;
}
	
	/**
	 * Receives position updates from the video view, with arg1 the current position and arg2 the
	 * duration, both in milliseconds; minutes are not wrapped into hours, so a duration of 3725000
	 * shows as 62:05.
	 */
	public Handler timeHandle = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
				int curTime = msg.arg1/1000;
				int totalTime = msg.arg2/1000;	
				txt_curTime.setText(String.format("%02d:%02d",curTime/60,curTime%60));
				txt_totalTime.setText(String.format("%02d:%02d",totalTime/60,totalTime%60));
				mMovie_Progress_SeekBar.setMaxValue(msg.arg2);
				mMovie_Progress_SeekBar.setProgress(msg.arg1);
				
				// While the sound button is visible, each update also resyncs the volume icon and
				// bar from the device volume, so a volume change made outside the bar appears
				// within one update.
				if(btn_sound.getVisibility() == View.VISIBLE)
				{
				set_btnsound_img();
				mSoundseekbar.setProgress(vdo.Audio_Manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)-vdo.Audio_Manager.getStreamVolume(AudioManager.STREAM_MUSIC));				
				}
		}
	};
	
	/**
	 * Hides the controls on the thread that built the frame; it first stops any running countdown
	 * and clears toggle_task, so a later arm starts fresh.
	 */
	public Handler layouthandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT HANDLER");
			if(layoutTimer != null&&layoutTimerTask !=null){
				toggle_task = false;
				FileWriteRead.Log("i", "!!!!!!!!", "!!!!!! SET LAYOUT HANDLER2");
				layoutTimer.cancel();
				layoutTimer = null;
				layoutTimerTask.cancel();
				layoutTimerTask = null;
			}
			Set_all_Visible(View.GONE);
		}
	};
	
	/**
	 * Design-to-screen helpers: each passes its value through GetSizeResolution and truncates the
	 * float result to int, so small values can drop to 0.
	 */
	public int fix_x(int x)
	{
		return (int)GetSizeResolution.getinstance().get_BSC_width(x);
	}
	public int fix_y(int y)
	{
		return (int)GetSizeResolution.getinstance().get_BSC_height(y);
	}
	
}
