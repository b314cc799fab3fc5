/*
 * Shows a web-based event and advertising page in a WebView laid over the app's GL surface, and
 * turns JavaScript calls from that page into native actions: coin rewards, ad video playback,
 * coupon, review and install checks, popups and jumps to other app screens. The constructor builds
 * the WebView, a home button, a delayed loading spinner and a keyboard-tracking layout, then loads
 * the URL, which dev-mode preferences may rewrite. The page reaches the KidsWorldtest methods
 * through the "advertising" JavaScript object; these parse JSON commands and send native reward
 * calls to the GL thread and view changes to the UI thread. Playing a video swaps the WebView for
 * a StreamingView, and completion or onBackPressed swaps it back. The flags m_isAdvertising_Exit,
 * m_isPopupshow and m_isVideoPlay are shared between these paths to block repeated actions.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.FileWriteRead;
import Bluepin.lib.GetSizeResolution;
import Bluepin.lib.NDKActivity;
import Bluepin.lib.NDKActivityHandler;
import Bluepin.lib.NDKVarDefine;
import Bluepin.lib.NativeMethod;
import Bluepin.lib.WakeLockManager;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellavex.KidsSamsungChina.R;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DialogCallback so that the dialogs opened with this instance through
 * ShowDialogFromJava report their result back to onDialogComplete.
 */
public class AdvertisingView extends FrameLayout implements NDKActivityHandler.DialogCallback {
	/**
	 * Static, so one flag is shared by every instance. It is reset by the constructor and set once
	 * the page starts closing or a jump is under way. While set, confirmeMessageBox and most page
	 * commands do nothing.
	 */
	public static boolean m_isAdvertising_Exit = false;

	private WebView m_Web = null;
	private FrameLayout.LayoutParams m_Webparam = null;
	private LinearLayout m_LinearLayout = null;
	private Button m_WebHomeBtn = null;
	private StreamingView m_Video = null;
	private Button m_VideoBackBtn = null;
	private ArrayList<String> m_List = null;
	private TextView m_devTextview = null;

	private String m_videoUrl = "";
	/**
	 * Coin amount and key of the reward now pending. They are set by the video and install
	 * commands, passed to NativeMethod.verifyAdWitch, and cleared after each payout so it cannot
	 * be paid twice.
	 */
	private String m_Unique_Key = "";
	private int m_Coin = 0;
	/**
	 * Becomes 1 once onPageFinished detects an error page. From then on, onPageFinished skips all
	 * later loads, including the blank page loaded to replace the error page.
	 */
	private int m_LoadErrorCount = 0;
	/**
	 * Y position of the last touch-down inside the WebView. The keyboard layout uses it to decide
	 * how far to shift the page up so the touched field stays visible.
	 */
	private int m_TouchHeight = 0;
	private Context m_Context;
	private Dialog m_Aler;
	private ProgressDialog m_ProgressDialog;

	// 팝업처리
	public boolean m_isPopupshow = false;

	// 일시정지 상태
	public boolean m_isPause = false;

	// 키보드 설정
	public boolean m_isKeypadShowing = false;
	
	// 비디오 중복 플레이 방지
	public boolean m_isVideoPlay = false;
	
	public String m_KidsTVUrl = "";
	/**
	 * Starts empty and is filled asynchronously on the GL thread. StreamingView receives whatever
	 * value it holds when a video starts.
	 */
	public String m_AdverUrl = "";

	@SuppressLint("JavascriptInterface")
	public AdvertisingView(Context context, String url) {
		// The view itself is built on the application context, but m_Context keeps the context
		// passed in, for dialogs, system services and the video view.
		super(context.getApplicationContext());
		m_Context = context;
		m_LoadErrorCount = 0;
		m_isAdvertising_Exit = false;
		m_Web = (WebView) new WeakReference<Object>(new WebView(context.getApplicationContext())).get();
		m_Webparam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		m_isVideoPlay = false;
		addView(m_Web, m_Webparam);
		addView(m_WebHomeBtn = addHomeButton());

		// 화면아웃시키기
		m_Web.setInitialScale(getScale());
		// The cache is cleared and disabled so that every load fetches the event page fresh.
		m_Web.clearCache(true);
		m_Web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		try {
			// Parsing the SDK string can throw, hence the try. A text zoom of 100 keeps page text
			// at its authored size whatever the system font scale is.
			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				m_Web.getSettings().setTextZoom(100);
			}
		} catch (Exception e) {
		}

		m_Web.getSettings().setJavaScriptEnabled(true);
		m_Web.getSettings().setDefaultTextEncodingName("UTF-8");
		m_Web.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Returning false lets the WebView still handle the touch. Only the touch-down
					// position is recorded.
					m_TouchHeight = (int) event.getY();
				}
				return false;
			}
		});

		this.m_Web.setWebViewClient(new KidsWORLDWebViewClient());
		// Exposes the KidsWorldtest methods to page scripts as the global object "advertising".
		m_Web.addJavascriptInterface(new KidsWorldtest(), "advertising");
		String devvalue = KidsWORLDGGHelper.getPreferences("devmode", "devmode");
		// Dev mode "bluepindevmode2" keeps the first 25 characters of the URL and appends a fixed
		// test page path. Dev mode "bluepindevmode" inserts "/test" after "kw_event3". Both add
		// the dev banner. Any other value with this prefix leaves the URL unchanged.
		if (devvalue.startsWith("bluepindevmode")) {
			if(devvalue.equals("bluepindevmode2")){
				url = url.substring(0, 25) + "kidsworld_event/test/and_event1.html";
				addView(addDevText());
			}else if(devvalue.equals("bluepindevmode")){
				url = url.replace("kw_event3", "kw_event3/test");
				addView(addDevText());
			}
		}

		// 프로그래스바 설정.
		webprogressframe = new FrameLayout(NDKActivity.BSC_Activity);
		LayoutParams webprogressframe_layout = new FrameLayout.LayoutParams(
				NDKActivity.BSC_Activity.getWindowManager().getDefaultDisplay().getWidth(), 
				NDKActivity.BSC_Activity.getWindowManager().getDefaultDisplay().getHeight());
		webprogressframe_layout.gravity = Gravity.TOP | Gravity.LEFT;
		CircleProgressBar web_progress = new CircleProgressBar(NDKActivity.BSC_Activity);
		LayoutParams webprogress_layout = new FrameLayout.LayoutParams(
				(int) GetSizeResolution.getinstance().get_BSC_width((float) 100),
				(int) GetSizeResolution.getinstance().get_BSC_height((float) 100));
		webprogress_layout.gravity = Gravity.CENTER;
		web_progress.setLayoutParams(webprogress_layout);
		web_progress.setColorSchemeResources(android.R.color.holo_orange_light);
		web_progress.setCircleBackgroundEnabled(false);
		Button dlgbtn = addHomeButton();
		dlgbtn.setAlpha(0);
		webprogressframe.addView(web_progress);
		webprogressframe.addView(dlgbtn);
		m_progressdlg = new Dialog(NDKActivity.BSC_Activity, R.style.webdlg);
		m_progressdlg.addContentView(webprogressframe, webprogressframe_layout);
		// Cancelling the loading dialog, for example with the back key, goes through the
		// activity's own back handling.
		m_progressdlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				NDKActivity.BSC_Activity.onBackPressed();
			}
		});
		// The spinner starts hidden. The delayed handler below reveals it only if loading takes
		// more than 2 seconds.
		webprogressframe.setVisibility(View.INVISIBLE);
		m_progressdlg.show();
		m_Web.loadUrl(url);
		FileWriteRead.Log("d", "url", url);

		// Fetched on the GL thread because it comes from native code. m_AdverUrl stays empty until
		// this runnable has run.
		NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
			public void run() {
				m_AdverUrl = NativeMethod.getAdverHods();
			}
		});

		if (KidsWORLDConfig.getGCMAppname().equals("KidsWORLD_Kor")) {
		}

		m_List = new ArrayList<String>();

		// This overridden onMeasure serves as a keyboard hook. On each measure pass it computes
		// the keyboard height and shifts the WebView. Example with a scale of 1: keypad 600, web
		// height 1000 and touch y 700 give 600 - 300 = 300, plus 50, so 350. The web then gets a
		// top margin of -350 and a bottom margin of 350. With touch y 200 the result is negative,
		// so it is clamped to 0.
		m_LinearLayout = new LinearLayout(context.getApplicationContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);

				final int keypadHeight = getKeypadHeight();
				int keypadMoveDistance = keypadHeight - (m_Web.getHeight() - m_TouchHeight);

				if (keypadMoveDistance < 0) {
					keypadMoveDistance = 0;
				} else {
					keypadMoveDistance += (int) GetSizeResolution.getinstance().get_BSC_height(50);
				}

				final int moveDistance = keypadMoveDistance;

				try {
					NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
						public void run() {
							if (m_Web != null) {
								if (m_Webparam != null) {
									// A keypad height of 0 or less counts as no keyboard. A
									// positive height marks the keyboard as showing even when the
									// shift was clamped to 0.
									if (keypadHeight <= 0) {
										m_Webparam.setMargins(0, 0, 0, 0);
										m_Web.setLayoutParams(m_Webparam);

										m_isKeypadShowing = false;
									} else {
										m_Webparam.setMargins(0, -moveDistance, 0, moveDistance);
										m_Web.setLayoutParams(m_Webparam);

										m_isKeypadShowing = true;
									}
								}
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		addView(m_LinearLayout);

		// After 2 seconds this removes the splash image and shows the spinner, but only while the
		// dialog still exists. Once dismissprogressdlg has run, the field is null and the spinner
		// stays hidden.
		new Handler() {
			public void handleMessage(Message msg) {
				try {
					NDKActivity.removeSplashImage();
					if (m_progressdlg != null) {
						webprogressframe.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.sendEmptyMessageDelayed(0, 2000);
	}
	public Dialog m_progressdlg;
	public FrameLayout webprogressframe;
	/**
	 * Safe to call repeatedly. It always nulls m_progressdlg, so after the first call the delayed
	 * handler can no longer show the spinner.
	 */
	public void dismissprogressdlg(){
		if (m_progressdlg != null && m_progressdlg.isShowing()) {
			webprogressframe.setVisibility(View.INVISIBLE);
			m_progressdlg.dismiss();
		}
		m_progressdlg = null;
	}

	// Returns true when the advertising page is being closed.
	public boolean onBackPressed() {
		dismissprogressdlg();
		boolean result = false;
		
		try {
			if (m_Web.getVisibility() == View.VISIBLE) {
				// 네비아웃시 사용못하게 막기
				if (!m_isPopupshow) {
					result = true;
					m_isAdvertising_Exit = true;

					m_Web.setClickable(false);
					m_Web.setFocusable(false);
					m_Web.setLongClickable(false);
					m_Web.setFocusableInTouchMode(false);
					m_Web.getSettings().setJavaScriptEnabled(false);
					if (m_isKeypadShowing) {
						closeKeyboard();
					}
				}
			} else {
				if (m_Video != null) {
					m_Video.clearAnimation();
					m_Video.clearFocus();
					m_Video.destroyDrawingCache();
					m_Video.releaseListener();
				}
				m_Web.setVisibility(VISIBLE);
				m_WebHomeBtn.setVisibility(VISIBLE);
				// Releases the wake lock taken when the video was prepared or resumed.
				NDKActivity.unlocksleep();
				KidsWORLDConfig.getBaseActivity().mGLSurfaceView.setVisibility(VISIBLE);
				if (m_Video != null) {
					m_Video.setVisibility(GONE);
					removeView(m_Video);
					m_Video = null;
				}
				if (m_VideoBackBtn != null) {
					m_VideoBackBtn.setVisibility(GONE);
					removeView(m_VideoBackBtn);
					m_VideoBackBtn = null;
				}
				NDKActivity.getSoundManager().resumeBackgroundMusicForPath();

				result = false;
			}

		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	/**
	 * Acts only while a video exists. It takes the wake lock, pauses background music, restarts
	 * the video after 1 second, and re-adds the exit button that onPause removed.
	 */
	public void onResume() {
		m_isPause = false;
		if (m_Video != null) {
			NDKActivity.locksleep();
			NDKActivity.getSoundManager().pauseBackgroundMusicForPath();
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (m_Video != null) {
						m_Video.start();
					}
				}
			}, 1000);
			NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (m_VideoBackBtn == null) {
							addView(m_VideoBackBtn = addVideoBackButton());
						}
					} catch (Exception e) {
					}
				}
			});
		}
	}

	/**
	 * Releases the wake lock, pauses the video, and removes its exit button, which onResume
	 * creates again.
	 */
	public void onPause() {
		m_isPause = true;
		if (m_Video != null) {
			NDKActivity.unlocksleep();
			m_Video.pause();
			if (m_VideoBackBtn != null) {
				m_VideoBackBtn.setVisibility(GONE);
				removeView(m_VideoBackBtn);
				m_VideoBackBtn = null;
			}
		}
	}

	////////// 광고 영상 보기 //////////
	private void playAdVideo(String url) {

		try {
			NDKActivity.getSoundManager().pauseBackgroundMusicForPath();			
		} catch (Exception e) {
		}

		try {
			NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
				public void run() {
					m_Video = (StreamingView) new WeakReference<Object>(new StreamingView(m_Context, m_AdverUrl, m_List) {

						////////// 광고 영상 종료완료 콜백 //////////
						public void onCompletion(MediaPlayer mp) {
							// Completion is ignored while the app is not in the foreground.
							if (!KidsWORLDConfig.isForeground(AdvertisingView.this.m_Context))
								return;
							
							super.onCompletion(mp);
							// Cleanup and payout happen only when m_isNextList is false.
							if (!m_isNextList) {
								try {
									// A reward is paid only when a coin amount is pending, the
									// media has a positive duration, and m_Cur_Time is 0. The
									// payout runs on the GL thread, and m_Coin is cleared there
									// afterwards.
									if (m_Coin > 0 && mp.getDuration() > 0 && m_Video.m_Cur_Time == 0) {
										NDKActivity.toggleprogress(0);
										NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
											public void run() {
												// 영상 시청 완료후에 코인보상을 위한 함수
												// NativeMethod에 선언
												NativeMethod.verifyAdWitch(m_Coin, m_Unique_Key);
												m_Coin = 0;
											}
										});
									}
								} catch (Exception e) {
									NDKActivity.toggleprogress(0);
									m_Coin = 0;
								}

								// Restores the same views and state as the video branch of
								// onBackPressed.
								NDKActivity.unlocksleep();
								m_Web.setVisibility(VISIBLE);
								m_WebHomeBtn.setVisibility(VISIBLE);
								KidsWORLDConfig.getBaseActivity().mGLSurfaceView.setVisibility(VISIBLE);
                                AdvertisingView.this.removeView(m_Video);
								m_Video = null;
								// Posted, so the exit button is removed after this callback
								// returns.
								new Handler().post(new Runnable() {
									public void run() {
										if (m_VideoBackBtn != null) {
											m_VideoBackBtn.setVisibility(GONE);
											AdvertisingView.this.removeView(m_VideoBackBtn);
											m_VideoBackBtn = null;
										}
									}
								});
								try {
									NDKActivity.getSoundManager().resumeBackgroundMusicForPath();
								} catch (Exception e) {
								}
							}
						}

						////////// 광고 영상 재생 시작 //////////
						public void onPrepared(MediaPlayer mp) {
							super.onPrepared(mp);
							NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
								public void run() {
									if (!m_isPause) {
										NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												try {
													// 나가기 버튼 재생시 눈에 안보이게
													if (m_VideoBackBtn == null) {
														AdvertisingView.this.addView(m_VideoBackBtn = addVideoBackButton());
													}
												} catch (Exception e) {
												}
											}
										});
										if (!WakeLockManager.getInstance().isHeld())
											NDKActivity.locksleep();
									}
								}
							});
						}

						////////// 광고 영상 오류시 콜백 //////////
						public boolean onError(MediaPlayer mp, int what, int extra) {
							return super.onError(mp, what, extra);
						}

					}).get();
					addView(m_Video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
					m_Web.setVisibility(GONE);
					m_WebHomeBtn.setVisibility(GONE);
					KidsWORLDConfig.getBaseActivity().mGLSurfaceView.setVisibility(GONE);
				}
			});
		} catch (Exception e) {
		}
	}

	@Override
	public void onDialogComplete(String action) {
		m_isPopupshow = false;
		if (action != null) {
			FileWriteRead.Log("d", "BMA", "onDialogComplete : " + action);
			if (action == "PlayCoinSound") {
				NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						NativeMethod.playCoinMP3();
					}
				});
			} else if (action == "Link") {
				onBackPressed();
				NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
					public void run() {
						NativeMethod.AdvertistingMovePage();
					}
				});
			} else {
				try {
					final int coin = Integer.valueOf(action);
					if (coin > 0) {
						NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
							public void run() {
								NativeMethod.addCouponCoin(coin);
							}
						});
					}
				} catch (NumberFormatException e) {
				}
			}
		}
	}

	/**
	 * Shows at most one popup at a time and nothing while the page is exiting. The guard stays set
	 * until onDialogComplete clears it. Branches are tested in order, so a non-coupon type with
	 * code 2000 is handled before the later type checks.
	 */
	private void confirmeMessageBox(String type, int responseCode, String url) {
		if (m_isPopupshow || m_isAdvertising_Exit)
			return;
		m_isPopupshow = true;

		String msgkey = "";
		if (type == null) {
			// Code -1000 with a null type comes from a JSON parse failure. Here url holds the raw
			// command text, which is appended to the message.
			if (responseCode == -1000) {
				NDKActivity.ShowDialogFromJava(NDKActivity.getLocalizedString("unknown_error") + "(" + url + ")", NDKVarDefine.BUTTON_TYPE_YES, null, this, false);
			} else {
				NDKActivity.ShowDialogFromJava("unknown_error", NDKVarDefine.BUTTON_TYPE_YES, null, this, false);
			}
		} else if (!type.contains("coupon") && responseCode == 2000) {
			if (type.equals("video") || type.equals("install") || type.equals("link")) {
				NDKActivity.ShowDialogFromJava("already_participated", NDKVarDefine.BUTTON_TYPE_YES, null, this, false);
			} else {
				// Nothing is shown here, so the guard must be cleared, or every later popup would
				// be blocked.
				m_isPopupshow = false;
			}
		} else if (type.contains("coupon")) {
			// A positive code is the number of coins granted. The message shows the amount and the
			// new total, for example 30 granted with 100 held gives "30 <receive_coin text> 130".
			// The amount is also passed as the tag, so onDialogComplete adds the coins.
			if (responseCode > 0) {
				msgkey = responseCode 
						+ " " 
						+ NDKActivity.getLocalizedString("receive_coin")
						+ " " 
						+ (NativeMethod.getCoin()+responseCode);
				NDKActivity.ShowDialogFromJava(msgkey, NDKVarDefine.BUTTON_TYPE_YES_DONTREMOVE, String.valueOf(responseCode), this, false);
			} else if (responseCode == -1) {
				NDKActivity.ShowDialogFromJava("input_coupon", NDKVarDefine.BUTTON_TYPE_YES, null, this, false);
			} else if (responseCode == -2 || responseCode == -1000 || responseCode == -4000) {
				NDKActivity.ShowDialogFromJava("invalid_redeemcode", NDKVarDefine.BUTTON_TYPE_YES, null, this, false);
			} else if (responseCode == -5000) {
				NDKActivity.ShowDialogFromJava("coupon_have_expired", NDKVarDefine.BUTTON_TYPE_YES, null, this, false);
			} else if (responseCode == -6000) {
				NDKActivity.ShowDialogFromJava("coupon_is_already_in_use", NDKVarDefine.BUTTON_TYPE_YES, null, this, false);
			} else {
				NDKActivity.ShowDialogFromJava("unknown_error", NDKVarDefine.BUTTON_TYPE_YES, null, this, false);
			}
		} else if (type.contains("review")) {
			NDKActivity.ShowDialogFromJava("already_participated", NDKVarDefine.BUTTON_TYPE_YES, null, this, false);
		} else if (type.contains("link")) {
			// Builds a custom dialog spec: {"body":[url],"button":["register","close"]}, tagged
			// "Link".
			JSONObject msgJson = new JSONObject();
			try {
				JSONArray bodyJson = new JSONArray();
				bodyJson.put(url);
				msgJson.put("body", bodyJson);
				JSONArray buttonJson = new JSONArray();
				buttonJson.put("register");
				buttonJson.put("close");
				msgJson.put("button", buttonJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			NDKActivity.ShowDialogFromJava(msgJson.toString(), NDKVarDefine.BUTTON_TYPE_CUSTOM, "Link", this, false);
		} else if (type.contains("default_popup")) {
			NDKActivity.ShowDialogFromJava(url, NDKVarDefine.BUTTON_TYPE_YES, null, this, false);
		} else if (type.contains("event_coin")) {
			NDKActivity.ShowDialogFromJava(url, NDKVarDefine.BUTTON_TYPE_YES_DONTREMOVE, "PlayCoinSound", this, false);

		} else {

			NDKActivity.ShowDialogFromJava("unknown_error", NDKVarDefine.BUTTON_TYPE_YES, null, this, false);
		}
	}

	/**
	 * Creates a single "Buffering..." dialog on the UI thread and schedules it to hide after 60
	 * seconds. It does nothing if a dialog already exists.
	 */
	private void showProgress() {
		try {
			NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
				public void run() {
					if (m_ProgressDialog == null) {
						m_ProgressDialog = ProgressDialog.show(m_Context, "", "Buffering...", true, false);

						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								hideProgress();
							}
						}, 60000);
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Nulling the field lets showProgress create a new dialog later.
	 */
	private void hideProgress() {
		NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
			public void run() {
				if (m_ProgressDialog != null) {
					m_ProgressDialog.dismiss();
					m_ProgressDialog = null;
				}
			}
		});
	}

	/**
	 * MAX textuer size를 넘어서지 않는지 주의하자!
	 */
	private ImageView addErrorImg() {
		// Hides the loading spinner, then loads the placeholder asset scaled to design units. If
		// loading fails, the returned ImageView has size 0×0 and no background.
		dismissprogressdlg();
		Drawable drawable = null;
		int width=0, height=0;
		InputStream in=null;
		try {
			in = NDKActivity.BSC_Activity.getAssets().open("Dummy/common/server_check.png");
			Bitmap tempBit = BitmapFactory.decodeStream(in);
			drawable = new BitmapDrawable(tempBit);
			width = Math.round(GetSizeResolution.getinstance().get_BSC_width(tempBit.getWidth()));
			height = Math.round(GetSizeResolution.getinstance().get_BSC_height(tempBit.getHeight()));
		} catch (OutOfMemoryError e) {
			drawable = null;
		} catch (IOException e) {
			drawable = null;
			e.printStackTrace();
		} catch (Exception e) {
			drawable = null;
		}
		
		try {
			in.close();
		} catch (IOException e) {
		}
		
		LayoutParams param = new LayoutParams(width, height);
		param.gravity = Gravity.CENTER;

		ImageView imgView = new ImageView(m_Context);
		imgView.setLayoutParams(param);

		if (drawable != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				imgView.setBackground(drawable);
			else
				imgView.setBackgroundDrawable(drawable);
		}

		return imgView;
	}

	////////// 광고 종료 버튼 //////////
	private Button addHomeButton() {
		// Size 117×110 design units, with both dimensions scaled by the width factor. A click goes
		// through the activity's back handling rather than closing this view directly.
		Button btn_home = new Button(getContext().getApplicationContext());
		LayoutParams homeRtn_layout = new FrameLayout.LayoutParams(
				(int) GetSizeResolution.getinstance().get_BSC_width((float) 117),
				(int) GetSizeResolution.getinstance().get_BSC_width((float) 110));
		homeRtn_layout.gravity = Gravity.TOP | Gravity.LEFT;
		homeRtn_layout.setMargins(0, 0, 0, 0);
		btn_home.setBackgroundResource(
				KidsWORLDConfig.getIdentifier(m_Context, "advertising_btn_back", "drawable"));
		KidsWORLDConfig.setButtonWord(btn_home, "back");
		btn_home.setLayoutParams(homeRtn_layout);
		btn_home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NDKActivity.BSC_Activity.onBackPressed();
			}
		});
		return btn_home;
	}

	////////// 광고 영상 나가기 버튼 //////////
	private Button addVideoBackButton() {
		// An 80×80 button placed at design offset (1174, 671) from the top-left corner.
		Button btn_back = ((Button) new WeakReference<Object>(new Button(getContext().getApplicationContext())).get());
		LayoutParams backRtn_layout = new FrameLayout.LayoutParams(
				(int) GetSizeResolution.getinstance().get_BSC_width((float) 80),
				(int) GetSizeResolution.getinstance().get_BSC_height((float) 80));
		backRtn_layout.gravity = Gravity.TOP | Gravity.LEFT;
		backRtn_layout.setMargins(((int) GetSizeResolution.getinstance().get_BSC_width((float) 1174)),
				((int) GetSizeResolution.getinstance().get_BSC_height((float) 671)), 0, 0);
		btn_back.setBackgroundResource(
				KidsWORLDConfig.getIdentifier(m_Context, "advertising_btn_videoback", "drawable"));
		KidsWORLDConfig.setButtonWord(btn_back, "back");
		btn_back.setLayoutParams(backRtn_layout);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NDKActivity.BSC_Activity.onBackPressed();
			}
		});
		return btn_back;
	}

	private TextView addDevText() {
		// The banner is created only once. Later calls just make the existing one visible again.
		if (m_devTextview == null) {
			LayoutParams devTest_layout = new FrameLayout.LayoutParams(
					(int) GetSizeResolution.getinstance().screenWidth,
					(int) GetSizeResolution.getinstance().get_BSC_height((float) 100));
			devTest_layout.gravity = Gravity.BOTTOM | Gravity.CENTER;
			m_devTextview = new TextView(m_Context);

			String kttownserver = KidsWORLDGGHelper.getPreferences("kttownserver",
					"devmode");
			
			m_devTextview.setText(String.format("APPMAKER DEV MODE !! kttownserver : %s", kttownserver));
			m_devTextview.setTextColor(Color.BLACK);
			m_devTextview.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					(int) GetSizeResolution.getinstance().get_BSC_height(22));
			m_devTextview.setLayoutParams(devTest_layout);
			m_devTextview.setGravity(Gravity.CENTER);
			
			int x = m_devTextview.getPaddingLeft();
			int y = m_devTextview.getPaddingTop();
			int w = m_devTextview.getPaddingRight();
			int h = m_devTextview.getPaddingBottom();
			// Rescales the TextView's default padding with the same design-resolution factors as
			// its size.
			x = (int) GetSizeResolution.getinstance().get_BSC_width(x);
			y = (int) GetSizeResolution.getinstance().get_BSC_height(y);
			w = (int) GetSizeResolution.getinstance().get_BSC_width(w);
			h = (int) GetSizeResolution.getinstance().get_BSC_height(h);
			m_devTextview.setIncludeFontPadding(false);
			m_devTextview.setPadding(x, y, w, h);
		} else {
			m_devTextview.setVisibility(VISIBLE);
		}

		return m_devTextview;
	}

	/**
	 * 화면비율 조정.
	 */
	private int getScale() {

		// Returns the WebView width as a percentage of the screen width. When the WebView has no
		// width yet, it falls back to screen width over 1280, times 100.
		Display display = ((WindowManager) m_Context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		int width = metrics.widthPixels;
		int PIC_WIDTH = m_Web.getRight() - m_Web.getLeft();

		Double val = new Double(PIC_WIDTH) / new Double(width);
		val = val * 100d;
		if (val == 0) {
			val = (width / 1280.) * 100;
		}
		return val.intValue();
	}

	private int getKeypadHeight() {

		// Screen height minus the height of the visible window frame. For example, 1080 minus a
		// visible frame of 0..600 gives 480.
		Rect r = new Rect();
		getWindowVisibleDisplayFrame(r);
		int screenHeight = (int) GetSizeResolution.getinstance().screenHeight;
		return screenHeight - (r.bottom - r.top);
	}

	public void closeKeyboard() {
		InputMethodManager mgr = (InputMethodManager) m_Context.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(m_Web.getWindowToken(), 0);
		m_isKeypadShowing = false;
	}

	public void ShowErrorImg() {
		// Removed and re-added so the home button stays on top of the error image, because
		// FrameLayout draws later children above earlier ones.
		removeView(m_WebHomeBtn);
		addView(addErrorImg());
		addView(m_WebHomeBtn);
	}

	////////// Web에서전달받은 onJavaScript //////////
	/**
	 * Web에서전달받은 onJavaScript의 (args)에 들어있는 커스텀 코드를 실행한다
	 */
	private class KidsWorldtest {

		////////// 현재 기기의 uuid 전달 //////////
		@JavascriptInterface
		public String loadKidsWorldClientID() {
			return NativeMethod.getchinaUuid();
		}

		////////// 현재 기기의 uuid 외 추가정보 전달 //////////
		@JavascriptInterface
		public String loadKidsWorldjson() {
			// If any getter throws, the keys added so far are still returned as JSON.
			JSONObject jsobj = new JSONObject();
			try {
				jsobj.put("Is_starpass", NativeMethod.getStarPassState()?"true":"false");
				jsobj.put("receiptUniqueId", NativeMethod.getStarPassOrderID());
				jsobj.put("installdate", NativeMethod.getInstallDate());
				jsobj.put("appversion", NDKActivity.version);
				jsobj.put("market", NDKActivity.BSC_Activity.getmarketcodeImpl()+"");				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			FileWriteRead.Log("d", "BMA", jsobj.toString());

			return jsobj.toString();
		}

		////////// 현재 기기의 version code 전달 //////////
		@JavascriptInterface
		public int getAppVersionCode() {
			return NDKActivity.getversioncode();
		}

		////////// MessageBox로 띄어짐 //////////
		@JavascriptInterface
		public void showMessageBox(String message) {
			confirmeMessageBox("default_popup", 0, message);
		}

		////////// 기존 타운으로 이동 //////////
		@JavascriptInterface
		public void jumptotown(final String jsonData) {
			// 중복실행 방지
			if (!m_isAdvertising_Exit) {
				try {
					m_isAdvertising_Exit = true;

					JSONObject jasonobj = new JSONObject(jsonData);
					// 키값 전달받은이후로 존 종료
					NDKActivity.TOWN_STARTKEY = "";
					NDKActivity.TOWN_STARTPATHWIDE = "";
					NDKActivity.TOWN_STARTCLASSNAME = "";

					NDKActivity.TOWN_STARTKEY = jasonobj.getString("key");
					NDKActivity.TOWN_STARTPATHWIDE = jasonobj.getString("path_wide");
					NDKActivity.TOWN_STARTCLASSNAME = jasonobj.getString("class");

					if (NDKActivity.TOWN_STARTKEY.length() > 0 && NDKActivity.TOWN_STARTCLASSNAME.length() > 0
							&& NDKActivity.TOWN_STARTPATHWIDE.length() > 0) {
						NDKVarDefine.CUR_DISPLAY_STATUS = NDKVarDefine.BSC_JUMPPAGE;
						NDKActivity.BSC_Activity.onBackPressed();
					}
				} catch (Exception e) {
					m_isAdvertising_Exit = false;
				}
			}
		}

		////////// 인터넷 오픈웹 //////////
		@JavascriptInterface
		public void openweb(String url) {
			NDKActivity.openWeburlLink(url);
		}

		////////// 코인 추가 및 여러가지 명령들에 대한 메소드들 //////////
		@JavascriptInterface
		public void checkEnableByClientID(final String jsonData) {
			// 중복실행 방지
			if (!m_isAdvertising_Exit && jsonData != null && jsonData.length() > 0) {
				FileWriteRead.Log("d", "BMA", "" + jsonData);
				m_Coin = 0;
				m_Unique_Key = "";

				JSONObject jasonobj;
				try {
					jasonobj = new JSONObject(jsonData);
					String type = jasonobj.getString("type");
					int json_code = 1000;
					boolean json_value = true;

					if (type.equals("video")) {
						// m_isVideoPlay blocks a second start within 1 second. The handler below
						// clears it after that delay.
						if (!m_isVideoPlay) {
							m_List.clear();
							if (json_code == 1000) {// 정당히 코인이 적용된거
								m_isVideoPlay = true;
								// m_List ends up holding one entry of the form {"url":"<url>"},
								// which StreamingView receives.
								JSONObject jsdata = new JSONObject("{\"url\":\"" + jasonobj.getString("url") + "\"}");
								m_List.add(jsdata.toString());
								m_Coin = jasonobj.getInt("coin");
								m_Unique_Key = jasonobj.getString("url");
								playAdVideo(jasonobj.getString("url"));
								Handler h = new Handler(){
									public void handleMessage(Message msg) {
										m_isVideoPlay = false;
									}
								};
								h.sendEmptyMessageDelayed(0,1000);
								
							} else {
								confirmeMessageBox(type, jasonobj.getInt("code"), jasonobj.getString("url"));
							}
						}
					} else if (type.equals("install")) {
						if (json_code == 1000) {
							// The coin and key are stored for a later verifyAdWitch call, then the
							// page's own script is asked to handle the install link.
							m_Coin = jasonobj.getInt("coin");
							m_Unique_Key = jasonobj.getString("url");

							final String finalurl = jasonobj.getString("url");
							NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									m_Web.loadUrl("javascript:getTypeInstallGooglePlayLink('"
											+ finalurl + "')");
								}
							});
						} else {
							confirmeMessageBox(type, jasonobj.getInt("code"), jasonobj.getString("url"));

						}
					} else if (type.equals("link")) {
						if (json_value) {
							// Closes the page, then asks native code to move to another page.
							onBackPressed();
							NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
								public void run() {
									NativeMethod.AdvertistingMovePage();
								}
							});
						} else {
							if (jasonobj.has("code") && jasonobj.getString("code").equals("purchase_popup") && jasonobj.has("msg"))
								confirmeMessageBox(type, 0, jasonobj.getString("msg"));
						}
					} else if (type.equals("banner")) {
						// Adds the coins immediately, then shows a popup of type 2 whose callback
						// plays the coin sound. Any parsing error is swallowed.
						try {
							String coin = jasonobj.getString("coin");	
							if(Integer.parseInt(coin) > 0) {								
								NativeMethod.addOtherCoin(Integer.parseInt(coin), jasonobj.getString("event_name"));
								String str = NDKActivity.getLocalizedString("receive_coin");
								str = coin + " " + str + " " + NativeMethod.getCoin();
								NDKActivityHandler.dialogCaller = new NDKActivityHandler.DialogCallback()
								{
									@Override
									public void onDialogComplete(String action) {
										NativeMethod.playCoinMP3();
									}
								};
								NDKActivity.ShowDialogFromJava(str, 2, "ACTION", NDKActivityHandler.dialogCaller, false);
							}
						} catch (Exception e) {
						}
					} else if (type.equals("coupon")) {
						// An "error" field is treated as a coupon error code. A code such as
						// "point 50" grants 50. Any other code is negated, so 1 becomes -1 and
						// shows input_coupon. A url with the dev prefix falls through to the
						// dev-mode toggles.
						if (jasonobj.has("error")) {
							confirmeMessageBox(type, jasonobj.getInt("error"), null);

						} else if (json_value && jasonobj.getString("code").contains("point")) {
							String coin = jasonobj.getString("code").replace("point", "");
							coin = coin.replace(" ", "");
							confirmeMessageBox(type, Integer.parseInt(coin), null);
						} else if (json_value && !jasonobj.getString("url").startsWith("bluepindevmode")) {
							confirmeMessageBox(type, jasonobj.getInt("code") * -1, null);
						} else {
							// In dev mode, a url starting with "kttownserver" flips that
							// preference between "true" and "false" and updates the banner. Any
							// other url reloads the current page under the "kw_event3/test/" path.
							if (KidsWORLDGGHelper
									.getPreferences("devmode", "devmode")
									.equals("bluepindevmode") && jasonobj.has("url")&& !jasonobj.getString("url").startsWith("bluepindevmode")) {
								final String testUrl = jasonobj.getString("url");
								if (testUrl.startsWith("kttownserver")) {
									String kttownserver = KidsWORLDGGHelper.getPreferences("kttownserver",
											"devmode");
									if (kttownserver.equals("true")) {
										kttownserver = "false";
									} else {
										kttownserver = "true";
									}
									KidsWORLDGGHelper.writePreferences("kttownserver", kttownserver,
											"devmode");
									m_devTextview.setText(String.format("APPMAKER DEV MODE !! kttownserver : %s", kttownserver));
									m_devTextview.invalidate();
								}else{
									NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
										public void run() {
											String loadurl = m_Web.getUrl();
											loadurl = loadurl.replace("kw_event3", "kw_event3/test/"
													+ testUrl);
											m_Web.loadUrl(loadurl);
										}
									});
								}
								

							} else if (jasonobj.has("url")&& jasonobj.getString("url").startsWith("bluepindevmode")){
								// url: "bluepindevmode2" == kidsworld_event/test/and_event1.html
								// url: "bluepindevmode" == kw_event3/test 하위 모든 html 
								final String devmode = jasonobj.getString("url");
								NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
									public void run() {
										try {
											
											String strKidsworldTest = KidsWORLDGGHelper.getPreferences("devmode", "devmode");
											
											if (strKidsworldTest.equals("false")) {
												KidsWORLDGGHelper.writePreferences("devmode", devmode,
														"devmode");
												addView(addDevText());
											}else{
												KidsWORLDGGHelper.writePreferences("devmode", "false",
														"devmode");
												KidsWORLDGGHelper.writePreferences("kttownserver", "false",
														"devmode");
												
												if (m_devTextview != null) {														
														m_devTextview.setText(String.format("APPMAKER DEV MODE !! kttownserver : %s", "false"));
														m_devTextview.setVisibility(View.GONE);																							}

											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							}
						}
					} else if (type.equals("review")) {
						// If native code accepts the review reward, the store opens at url.
						// Otherwise the already_participated popup is shown.
						boolean reviewable = NativeMethod.addReviewCoin(jasonobj.getInt("code"));
						if (reviewable) {
							KidsWORLDGGHelper.openAppStore(jasonobj.getString("url"));
						} else {
							confirmeMessageBox(type, jasonobj.getInt("code"), jasonobj.getString("url"));
						}
					} else if (type.equals("default_popup")) {
						if (jasonobj.has("msg")) {
							confirmeMessageBox(type, 0, jasonobj.getString("msg"));
						}
					} else if (type.equals("event_coin")) {
						// A non-zero coin amount is added on the GL thread under event_name, which
						// defaults to "event". The optional msg is a format string filled with the
						// current coin count.
						final int coin = jasonobj.getInt("coin");
						if (coin != 0) {
							String eventName = "event";

							if(jasonobj.has("event_name")){
								eventName = jasonobj.getString("event_name"); 
							}
							
							final String eventName_ = eventName; 
							NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
								public void run() {
									NativeMethod.addOtherCoin(coin, eventName_);
								}
							});
						}

						if (jasonobj.has("msg")) {
							String msg = jasonobj.getString("msg");
							msg = String.format(msg, NativeMethod.getCoin());
							confirmeMessageBox(type, 0, msg);
						}
					} else if(type.equals("send_event_email")) {
						NDKActivityHandler.event_mail_handler.sendEmptyMessage(0);
					}

				} catch (Exception e) {
					// Any malformed command shows unknown_error with the raw JSON appended,
					// through the -1000 case.
					confirmeMessageBox(null, -1000, jsonData);
					e.printStackTrace();
				}
			}
		}

		
		////////// 설치 확인용 callback 으로부터 실행  //////////
		@JavascriptInterface
		public void typeInstallcallback(String packageName) {
			FileWriteRead.Log("d", "BMA", "typeInstallcallback : " + packageName);
			if (!m_isAdvertising_Exit) {
				String info = KidsWORLDGGHelper.App_Is_Installed(packageName);
 				// The installed-app query answers as text, and ",true;" marks the package as
 				// installed, which triggers the reward check. Otherwise the store page for the
 				// package opens.
 				if (info.contains(",true;")) {
					NDKActivity.toggleprogress(0);
					NDKActivity.BSC_Activity.runOnGLThread(new Runnable() {
						public void run() {
							// 코인보상을 위한 함수
							// NativeMethod에 선언
							NativeMethod.verifyAdWitch(m_Coin, m_Unique_Key);
							m_Coin = 0;
						}
					});
				} else {
					KidsWORLDGGHelper.openAppStore(packageName);
				}
			}

		}

		
		////////// 키보드 닫기  //////////
		@JavascriptInterface
		public void callCloseKeyboard() {
			closeKeyboard();
		}
	}

	private class KidsWORLDWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// Skipped after an error page was detected. It hides the spinner and closes the
			// keyboard. A page titled "not found", or with the Korean "cannot display page" title,
			// is replaced by the error image and a blank page. A null title throws and is caught.
			if (m_LoadErrorCount <= 0) {
				super.onPageFinished(view, url);

				// Remove loading bar.
				dismissprogressdlg();
				m_LoadErrorCount = 0;

				if (m_isKeypadShowing) {
					closeKeyboard();
				}

				try {
					if (view.getTitle().toLowerCase().contains("not found")
							|| (view.getTitle().toLowerCase().contains("웹페이지를 표시할 수 없습니다"))) {
						ShowErrorImg();
						m_Web.loadData("<html></html>", "text/html", "UTF-8");
						m_LoadErrorCount++;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			FileWriteRead.Log("d", "adversting", url);
			Uri uri = Uri.parse(url);

			if (url.contains("play.google.com") && "play.google.com".equals(uri.getHost())) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?" + uri.getQuery()));

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

				try {
					m_Context.getApplicationContext().startActivity(intent);
				} catch (ActivityNotFoundException e) { // no store app on the device
				}
			} else if (url.startsWith("market://")) {
				KidsWORLDGGHelper.openAppStore(url);
			} else if (url.startsWith(WebView.SCHEME_MAILTO) && MailTo.isMailTo(url)) {

				NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
					public void run() {
						
						new Handler()
						.post(new Runnable() {
							public void run() {
								MailTo mailto = MailTo.parse(url);
								Intent i = newEmailIntent(mailto.getTo(), mailto.getSubject(), mailto.getBody(), null);

								NDKActivity.BSC_Activity.startActivity(i);
							}
						});
					}
				});
			} else if(!url.startsWith("http://www.appmaker.example/") &&
					!url.startsWith("http://appmaker.example/") &&
					!url.startsWith("https://www.appmaker.example:5003/")&&
					!url.startsWith("http://www.eventsite.example/event/android/")&&
					!url.startsWith("https://event.appmaker.example/")&&
					!url.startsWith("http://event.appmaker.example/")){
				KidsWORLDGGHelper.openWeburlLink(url);
			} else {

				return super.shouldOverrideUrlLoading(view, url);
			}

			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Shows the error image and blanks the page. Unlike onPageFinished, it does not
			// increase m_LoadErrorCount.
			dismissprogressdlg();
			
			// 화면 지우고 에러 이미지 띄우기

			try {
				ShowErrorImg();

				m_Web.loadData("<html></html>", "text/html", "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Hides the spinner and stops the load, so pages with certificate errors never
			// display.
			dismissprogressdlg();

			handler.cancel(); // SSL 에러 발생시 로드 중단
		}
	}

	private Intent newEmailIntent(String address, String subject, String body, String cc) {
		// Builds a plain-text send intent. When several installed activities pass the package and
		// name test, the last match is chosen. A null address or subject falls back to fixed
		// defaults, and the "mailto:" prefix is stripped from the address. The body is added,
		// rendered from HTML, only when a subject was also given.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		PackageManager pm = NDKActivity.BSC_Activity.getApplicationContext().getPackageManager();
		List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);

		ResolveInfo best = null;
		for (final ResolveInfo info : matches)
			if (info.activityInfo.packageName.endsWith(".gm")
					|| info.activityInfo.name.toLowerCase().contains("gmail"))
				best = info;
		
		if (best != null)
			intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
		
		if (address != null) {
			// mailto: 접두사 제거
			String emailad = address.replace("mailto:", "");
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailad });
		} else {
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "event@appmaker.example" });
		}		
		if (subject != null) {
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		} else{
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "KidsWORLD event");
		}
		if (subject != null && body != null) {

			intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(body));
		}
		
		return intent;
	}

}
