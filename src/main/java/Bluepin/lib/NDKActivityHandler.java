/*
 * Shows the native side's dialogs and toasts, switches the splash view and opens mail composers,
 * all driven by Message objects posted to static Handlers. dlg_Handler reads a Bundle (MSG,
 * BTN_TYPE, TAG, ACTION, ORIMSG, NOTOUTSIDEDISMISS), closes any dialog still held in al_dlg,
 * builds an AlertDialog or a Toast for the button type, and reports the choice either to native
 * code through NativeMethod.returnMessage with the TAG or, when TAG is NORETURNMSGTAG, to the
 * one-shot dialogCaller. The static fields hold the single current dialog, its auto-close timer
 * and the click flag, and are shared by the button listeners, the timer thread and the dismiss
 * listener. initTextSize restyles the text of each dialog after it is shown.
 */
package Bluepin.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so the whole process has one dialog state. The handlers are built with
 * the no-argument Handler constructor when the class loads, so they run on the looper of the
 * thread that loads it.
 */
public class NDKActivityHandler
{

	/**
	 * The one dialog on screen. Each non-toast message dismisses and replaces it, and the YES
	 * auto-close task nulls it after dismissing.
	 */
	public static Dialog al_dlg;
	/**
	 * Becomes true once the current dialog has been answered, so the dismiss listener does not
	 * report a second result of 0 to native code. Reset to false at the start of every message.
	 */
	public static boolean al_dlg_onclick;

	/**
	 * Last toast shown, kept so the next toast can cancel it instead of waiting behind it.
	 */
	public static Toast GlobalToast = null;

	/**
	 * Timer that closes a BUTTON_TYPE_YES dialog after 3 seconds. It is cancelled by the OK
	 * button, by the dismiss listener and by the next non-toast message.
	 */
	static Timer al_timer = null;
	static TimerTask al_timer_task = null;

	/**
	 * One-shot callback for dialogs whose TAG is NORETURNMSGTAG. Every path that calls it sets it
	 * back to null, so each assignment fires at most once.
	 */
	public static DialogCallback dialogCaller = null;
	
	/**
	 * Marks a custom dialog with more than two buttons, which is created and shown inside the
	 * three-button branch. Later code uses it to avoid creating that dialog a second time.
	 */
	static boolean isLongCustom  = false;
	
	/**
	 * Button type of the latest message. The timer task reads it so that it only dismisses a
	 * dialog that is still of the YES type.
	 */
	public static int currentBtnType;

	/**
	 * Chooses the widget by BTN_TYPE. Every button listener follows the same rule: when TAG
	 * differs from NORETURNMSGTAG it sends TAG plus a result number to native code, otherwise it
	 * calls dialogCaller.
	 */
	public static Handler dlg_Handler = new Handler()
	{
		public void handleMessage(final Message msg)
		{

			final Bundle bd = msg.getData();

			// Cleared on every message so the custom branch sees only its own button count.
			isLongCustom  = false;
			final String OriMsg = bd.getString("ORIMSG");

			// A toast does not replace the dialog, so a toast can appear over an open one. Any
			// other type first stops the old timer and closes the old dialog.
			if ((al_dlg != null) && (bd.getInt("BTN_TYPE") != NDKVarDefine.BUTTON_TYPE_TOAST))
			{
				if (al_timer != null)
				{
					al_timer.cancel();
				}
				al_dlg.dismiss();
				al_dlg = null;
			}

			al_dlg_onclick = false;

			// When the activity is null nothing is built, and super.handleMessage is not reached
			// either.
			if (NDKActivity.BSC_Activity != null)
			{
				AlertDialog.Builder builder;

				// From API 14 on, the builder uses Config.dialogTheme through a themed context.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				{
					Context mContext = new ContextThemeWrapper(NDKActivity.BSC_Activity, Config.dialogTheme);
					builder = new AlertDialog.Builder(mContext);
				}
				else
				{
					builder = new AlertDialog.Builder(NDKActivity.BSC_Activity);
				}

				// Read now but applied only after the dialog exists; a missing key means a tap
				// outside may cancel.
				boolean isdontdismissoutside = bd.getBoolean("NOTOUTSIDEDISMISS", false);

				String MainMsg = bd.getString("MSG");
				builder.setMessage(MainMsg);

				currentBtnType = bd.getInt("BTN_TYPE");
				// Single-OK dialog that closes itself. Pressing OK and timing out both report 1.
				if (bd.getInt("BTN_TYPE") == NDKVarDefine.BUTTON_TYPE_YES)
				{
					// Closes the dialog by itself after 3 seconds
					al_timer  = new java.util.Timer();
					// Runs on the Timer's own thread, not the handler's. It acts only if the
					// dialog is still showing, and reports the same result as OK so native code
					// gets one answer either way.
					al_timer_task = new TimerTask()
					{
						@Override
						public void run()
						{

							if ((al_dlg != null) && al_dlg.isShowing())
							{
								try
								{
									// If a newer message of another type has taken over,
									// currentBtnType differs, and this task leaves that dialog
									// open.
									if (NDKActivityHandler.al_dlg != null && currentBtnType == NDKVarDefine.BUTTON_TYPE_YES)
									{
										NDKActivityHandler.al_dlg.dismiss();
										NDKActivityHandler.al_dlg = null;
									}

									if (al_timer  != null)
									{
										al_timer .cancel();
									}
									this.cancel();
									al_dlg_onclick = true;

									if (bd.getInt("TAG") != NDKVarDefine.NORETURNMSGTAG)
									{
										NativeMethod.returnMessage(bd.getInt("TAG"), 1);
									}
									else
									{
										if (dialogCaller != null)
										{
											dialogCaller.onDialogComplete(bd.getString("ACTION"));
											dialogCaller = null;
										}
									}
								}
								catch (Exception e)
								{
									// Even when dismissing throws, the result is still delivered,
									// so the caller is not left waiting.
									Log.d("TIMER ERRER", e.getMessage());
									if (al_timer  != null)
									{
										al_timer .cancel();
									}
									al_dlg_onclick = true;

									if (bd.getInt("TAG") != NDKVarDefine.NORETURNMSGTAG)
									{
										NativeMethod.returnMessage(bd.getInt("TAG"), 1);
									}
									else
									{
										if (dialogCaller != null)
										{
											dialogCaller.onDialogComplete(bd.getString("ACTION"));
											dialogCaller = null;
										}
									}

								}
							}
						}
					};

					// The OK button cancels both the timer and the task before reporting, so the
					// 3-second task cannot send a second result.
					builder.setPositiveButton(NDKActivity.getLocalizedString("ok"), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{

							if (al_timer  != null)
							{
								al_timer .cancel();
							}
							if (al_timer_task != null)
							{
								al_timer_task.cancel();
							}

							al_dlg_onclick = true;
							if (bd.getInt("TAG") != NDKVarDefine.NORETURNMSGTAG)
							{
								NativeMethod.returnMessage(bd.getInt("TAG"), 1);
							}
							else
							{

								if (dialogCaller != null)
								{
									dialogCaller.onDialogComplete(bd.getString("ACTION"));
									dialogCaller = null;

								}
							}
						}
					});

					// Scheduled with a delay of 3 * 1000 = 3000 ms. If the dialog is still showing
					// then, the task closes it and reports 1.
					al_timer .schedule(al_timer_task, 3 * 1000);
					builder.setCancelable(true);
					al_dlg = builder.create();
					al_dlg.show();

					// Restyling happens after show(), because the message view and buttons only
					// exist once the dialog has been created and shown.
					TextView textView = (TextView)al_dlg.findViewById(android.R.id.message);
					if (textView != null)
					{
						initTextSize(textView, Gravity.CENTER, NDKVarDefine.DIALOGMESSAGESIZE);
						textView.setGravity(Gravity.CENTER);
					}

					Button btn1 = ((AlertDialog)al_dlg).getButton(DialogInterface.BUTTON_POSITIVE);
					if (btn1 != null)
					{
						initTextSize(btn1, Gravity.CENTER, NDKVarDefine.DIALOGBUTTONSIZE);
					}
				}

				else if (bd.getInt("BTN_TYPE") == NDKVarDefine.BUTTON_TYPE_YESNO)
				{
					// Yes reports 1 and No reports 0. With NORETURNMSGTAG, Yes does not call
					// dialogCaller; that is left to the dismiss listener.
					builder.setPositiveButton(NDKActivity.getLocalizedString("yes"), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							if (bd.getInt("TAG") != NDKVarDefine.NORETURNMSGTAG)
							{
								al_dlg_onclick = true;
								NativeMethod.returnMessage(bd.getInt("TAG"), 1);
							}
							else
							{
								// When the original message text equals the activity's reValidate
								// string, Yes restarts the purchase by calling buy_Item with an
								// empty string.
								if (OriMsg.equals(NDKActivity.BSC_Activity.reValidate))
								{
									NDKActivity.BSC_Activity.mIabUtilUtil.buy_Item("");
								}
							}
						}
					}).setNegativeButton(NDKActivity.getLocalizedString("no"), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{

							al_dlg_onclick = true;
							if (bd.getInt("TAG") != NDKVarDefine.NORETURNMSGTAG)
							{
								NativeMethod.returnMessage(bd.getInt("TAG"), 0);
							}
							else if (dialogCaller != null)
							{
								dialogCaller.onDialogComplete("");
								dialogCaller = null;
							}
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						// Back key or outside tap. With NORETURNMSGTAG the caller gets an empty
						// string here; with any other TAG the dismiss listener reports 0.
						public void onCancel(DialogInterface dialog)
						{
							if (bd.getInt("TAG") == NDKVarDefine.NORETURNMSGTAG && dialogCaller != null)
							{
								dialogCaller.onDialogComplete("");
								dialogCaller = null;
							}
						}
					});
					builder.setCancelable(true);
					al_dlg = builder.create();
					al_dlg.show();

					TextView textView = (TextView)al_dlg.findViewById(android.R.id.message);
					if (textView != null)
					{

						initTextSize(textView, Gravity.CENTER, NDKVarDefine.DIALOGMESSAGESIZE);
						textView.setGravity(Gravity.CENTER);
					}
					Button btn1 = ((AlertDialog)al_dlg).getButton(DialogInterface.BUTTON_NEGATIVE);
					if (btn1 != null)
					{

						initTextSize(btn1, Gravity.CENTER, NDKVarDefine.DIALOGBUTTONSIZE);
					}

					Button btn2 = ((AlertDialog)al_dlg).getButton(DialogInterface.BUTTON_POSITIVE);
					if (btn2 != null)
					{

						initTextSize(btn2, Gravity.CENTER, NDKVarDefine.DIALOGBUTTONSIZE);
					}

				}
				else if (bd.getInt("BTN_TYPE") == NDKVarDefine.BUTTON_TYPE_YES_DONTREMOVE)
				{
					// OK-only dialog that is not cancelable, so only the button can close it.
					builder.setPositiveButton(NDKActivity.getLocalizedString("ok"), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							al_dlg_onclick = true;
							if (bd.getInt("TAG") != NDKVarDefine.NORETURNMSGTAG)
							{
								NativeMethod.returnMessage(bd.getInt("TAG"), 1);
							}
							else
							{

								if (dialogCaller != null)
								{

									dialogCaller.onDialogComplete(bd.getString("ACTION"));
									dialogCaller = null;

								}
							}
						}
					});
					builder.setCancelable(false);
					al_dlg = builder.create();
					al_dlg.show();

					TextView textView = (TextView)al_dlg.findViewById(android.R.id.message);
					if (textView != null)
					{

						initTextSize(textView, Gravity.CENTER, NDKVarDefine.DIALOGMESSAGESIZE);
						textView.setGravity(Gravity.CENTER);
					}

					Button btn1 = ((AlertDialog)al_dlg).getButton(DialogInterface.BUTTON_POSITIVE);
					if (btn1 != null)
					{

						initTextSize(btn1, Gravity.CENTER, NDKVarDefine.DIALOGBUTTONSIZE);
					}

				}
				else if (bd.getInt("BTN_TYPE") == NDKVarDefine.BUTTON_TYPE_TOAST)
				{

					// A toast has no answer to wait for, so it reports 1 at once, before the toast
					// is shown.
					if (bd.getInt("TAG") != NDKVarDefine.NORETURNMSGTAG)
					{
						NativeMethod.returnMessage(bd.getInt("TAG"), 1);
					}

					if (GlobalToast != null)
					{
						try
						{
							GlobalToast.cancel();
						}
						catch (Exception e)
						{
						}
						GlobalToast = null;
					}
					
					Toast toast = Toast.makeText(NDKActivity.BSC_Activity.getApplicationContext(), bd.getString("MSG"),Toast.LENGTH_SHORT);
					// Relies on the toast's default view being a LinearLayout whose first child is
					// the message TextView.
					LinearLayout toastLayout = (LinearLayout) toast.getView();
					TextView toastTV = (TextView) toastLayout.getChildAt(0);
					initTextSize(toastTV, Gravity.CENTER, NDKVarDefine.TOASTMESSAGESIZE);
					toastTV.setGravity(Gravity.CENTER);
					toast.show();
					GlobalToast = toast;
				}
				else if (bd.getInt("BTN_TYPE") == NDKVarDefine.BUTTON_TYPE_CUSTOM)
				{

					// MSG holds JSON with a "body" array of text keys and a "button" array of
					// label keys.
					try
					{
						String message = "";
						JSONObject msgJson = new JSONObject(bd.getString("MSG"));

						JSONArray jsondataarray = msgJson.getJSONArray("body");
						// Each body entry is localized and appended with no separator. If the
						// lookup throws, the raw entry is used; for example ["a","b"] gives the
						// localized "a" followed by the localized "b".
						for (int i = 0; i < jsondataarray.length(); i++)
						{
							try
							{
							    message += NDKActivity.getLocalizedString(jsondataarray.getString(i));
							}
							catch (Exception e)
							{
							    message += jsondataarray.getString(i);
							}

						}
						
						builder.setMessage(message);
						
						
						final JSONArray jsonbuttonarray = msgJson.getJSONArray("button");
						
						// With no buttons, or a null first entry, the handler returns here. No
						// dialog is shown, no dismiss listener is set and super.handleMessage is
						// skipped.
						if(jsonbuttonarray.length() == 0 || jsonbuttonarray.isNull(0))
						{
							return;
						}

						// The first label goes on the positive button, which reports 1. With two
						// labels, for example ["ok","cancel"], "ok" reports 1 and "cancel", on the
						// negative button, reports 0.
						builder.setPositiveButton(NDKActivity.getLocalizedString(jsonbuttonarray.getString(0)), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								al_dlg_onclick = true;
								if (bd.getInt("TAG") != NDKVarDefine.NORETURNMSGTAG)
								{
									NativeMethod.returnMessage(bd.getInt("TAG"), 1);
								}
								else
								{
									if (dialogCaller != null)
									{
										dialogCaller.onDialogComplete(bd.getString("ACTION"));
										dialogCaller = null;
									}
								}
							}
						});
						
						// Three or more labels put the second one on the neutral button, which
						// reports 2. In that case the position-based listeners set further down
						// replace these results.
						if(jsonbuttonarray.length() > 2)
						{
							isLongCustom  = true;
							builder.setNeutralButton(NDKActivity.getLocalizedString(jsonbuttonarray.getString(1)), new DialogInterface.OnClickListener()
							{

	                            @Override
	                            public void onClick(DialogInterface dialog, int which)
	                            {
	                                al_dlg_onclick = true;
	                                if (bd.getInt("TAG") != NDKVarDefine.NORETURNMSGTAG)
	                                {
	                                    NativeMethod.returnMessage(bd.getInt("TAG"), 2);
	                                }
	                                else
	                                {
	                                    
	                                    if (dialogCaller != null)
	                                    {
	                                        dialogCaller.onDialogComplete(null);
	                                        dialogCaller = null;
	                                    }
	                                }
	                            }
							});
						}
						
						if(jsonbuttonarray.length() > 1)
						{
							// The last label goes on the negative button, which reports 0. With
							// three labels that is the third entry.
							builder.setNegativeButton(NDKActivity.getLocalizedString(jsonbuttonarray.getString(jsonbuttonarray.length() - 1)), new DialogInterface.OnClickListener()
							{
	                            public void onClick(DialogInterface dialog, int which)
	                            {
	                                
	                                al_dlg_onclick = true;
	                                if (bd.getInt("TAG") != NDKVarDefine.NORETURNMSGTAG)
	                                {
	                                    NativeMethod.returnMessage(bd.getInt("TAG"), 0);
	                                }
	                                else
	                                {
	                                    if (dialogCaller != null)
	                                    {
	                                        dialogCaller.onDialogComplete(null);
	                                        dialogCaller = null;
	                                    }
	                                }
	                            
	                            }
							});
						}
						
						// The three-button dialog has to be shown here, because getButton only
						// returns the buttons once the dialog is shown, and they are reordered
						// next.
						if (jsonbuttonarray.length() > 2 && isLongCustom)
						{
						      
    						builder.setCancelable(true);
    						al_dlg = builder.create();
    						al_dlg.show();


							Button btn[] = new Button[3];
							
							Button btn1 = ((AlertDialog)al_dlg).getButton(DialogInterface.BUTTON_POSITIVE);
							Button btn2 = ((AlertDialog)al_dlg).getButton(DialogInterface.BUTTON_NEGATIVE);
							Button btn3 = ((AlertDialog)al_dlg).getButton(DialogInterface.BUTTON_NEUTRAL);
							
							// Puts the three buttons into btn in the order of their child index in
							// their parent view, so btn[0] comes first in the panel and btn[2]
							// last.
							if( null != btn1 && null != btn2 && null != btn3)
							{
    							// Sort the buttons by their position in the button panel
    							ViewGroup buttonPanelContainer = (ViewGroup) btn1.getParent();
    							
    							// Nested comparisons of the three child indexes cover all six
    							// possible orders.
    							if(buttonPanelContainer.indexOfChild(btn1) > buttonPanelContainer.indexOfChild(btn2))
    							{
    							    if(buttonPanelContainer.indexOfChild(btn1) > buttonPanelContainer.indexOfChild(btn3))
    							    {
    							        btn[2] = btn1;
    							        if(buttonPanelContainer.indexOfChild(btn2) > buttonPanelContainer.indexOfChild(btn3))
    							        {
    							            btn[1] = btn2;
        							        btn[0] = btn3;
    							        }
    							        else
    							        {                                
                                            btn[1] = btn3;
                                            btn[0] = btn2;
    							        }
    							        
    							    }
    							    else
    							    {
                                        btn[2] = btn3;
                                        btn[1] = btn1;
                                        btn[0] = btn2;
    							    }
    							}
    							else
    							{
    							    if(buttonPanelContainer.indexOfChild(btn1) > buttonPanelContainer.indexOfChild(btn3))
    							    {
    							        if(buttonPanelContainer.indexOfChild(btn1) > buttonPanelContainer.indexOfChild(btn2))
    							        {
                                            btn[2] = btn1;
                                            if(buttonPanelContainer.indexOfChild(btn2) > buttonPanelContainer.indexOfChild(btn3))
    							            {
    							                btn[1] = btn2;
    							                btn[0] = btn3;
    							            }
    							            else
    							            {
    							                btn[1] = btn3;
    							                btn[0] = btn2;
    							            }
    							        }
    							        else
    							        {
                                            btn[2] = btn2;
                                            btn[1] = btn1;
                                            btn[0] = btn3;
    							        }
    							    }
    							    else
    							    {
    							        btn[0] = btn1;
    							        if(buttonPanelContainer.indexOfChild(btn2) < buttonPanelContainer.indexOfChild(btn3))
                                        {
    							            btn[1] = btn2;
    							            btn[2] = btn3;
    							        }
                                        else
                                        {
                                            btn[1] = btn3;
                                            btn[2] = btn2;
                                        }
    							    }
    							}
    							
    							// Labels are applied by position: the first three JSON labels go
    							// onto the buttons in panel order, whichever dialog role each
    							// button has. Any labels after the third are not shown.
    							btn[0].setText(NDKActivity.getLocalizedString(jsonbuttonarray.getString(0)));
    							btn[1].setText(NDKActivity.getLocalizedString(jsonbuttonarray.getString(1)));
    							btn[2].setText(NDKActivity.getLocalizedString(jsonbuttonarray.getString(2)));
								

    							// Each button's result becomes its position, 0 to 2. Setting a
    							// View listener replaces the dialog's own click handling,
    							// including its automatic dismiss, so the listener calls dismiss
    							// itself.
    							for(int btn_idx = 0 ; btn_idx < 3 ; btn_idx++)
    							{
    								final int returnvalue = btn_idx;
    								btn[btn_idx].setOnClickListener(new View.OnClickListener() {
    									
    									@Override
    									public void onClick(View v) {
    										al_dlg_onclick = true;
    										if (bd.getInt("TAG") != NDKVarDefine.NORETURNMSGTAG)
    										{
    											NativeMethod.returnMessage(bd.getInt("TAG"), returnvalue);
    										}
    										else
    										{
    											if (dialogCaller != null)
    											{
    												dialogCaller.onDialogComplete(null);
    												dialogCaller = null;
    											}
    										}
    										al_dlg.dismiss();
    									}
    								});
    							}

							}
						}
					}
					catch (Exception e)
					{
						// JSON errors are only printed. The code below then runs with whatever the
						// builder holds so far.
						e.printStackTrace();
					}

					// Two-button or one-button custom dialogs are created here; the three-button
					// case was already shown above.
					if(!isLongCustom )
					{
					    builder.setCancelable(true);
					    al_dlg = builder.create();
					    al_dlg.show();
					}

					TextView textView = (TextView)al_dlg.findViewById(android.R.id.message);
					if (textView != null)
					{
						initTextSize(textView, Gravity.CENTER, NDKVarDefine.DIALOGMESSAGESIZE);
						textView.setGravity(Gravity.CENTER);
					}

					// Any of the three buttons may be missing, so each is restyled only if
					// present.
					Button btn1 = ((AlertDialog)al_dlg).getButton(DialogInterface.BUTTON_POSITIVE);
					if (btn1 != null)
					{
						initTextSize(btn1, Gravity.CENTER, NDKVarDefine.DIALOGBUTTONSIZE);
					}

					Button btn2 = ((AlertDialog)al_dlg).getButton(DialogInterface.BUTTON_NEGATIVE);
					if (btn2 != null)
					{
						initTextSize(btn2, Gravity.CENTER, NDKVarDefine.DIALOGBUTTONSIZE);
					}
					
					Button btn3 = ((AlertDialog)al_dlg).getButton(DialogInterface.BUTTON_NEUTRAL);
					if (btn3 != null)
					{
						initTextSize(btn3, Gravity.CENTER, NDKVarDefine.DIALOGBUTTONSIZE);
					}
				}
				else if (bd.getInt("BTN_TYPE") == NDKVarDefine.BUTTON_TYPE_BANPOPUP)
				{

					// Not cancelable. OK calls exitkidsworld. The other button calls callbanpopup
					// and then either shows a no-network toast or calls NativeMethod.requestemail.
					// Neither button reports through TAG or dialogCaller.
					builder.setPositiveButton(NDKActivity.getLocalizedString("ok"), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							al_dlg_onclick = true;

							NDKActivity.exitkidsworld();
						}
					}).setNegativeButton(NDKActivity.getLocalizedString("purchase_error_btn"), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							al_dlg_onclick = true;

							NDKActivity.callbanpopup();

							if (!NDKActivity.get_networkstate())
							{
								NDKActivity.ShowDialog("notconnect_network", NDKVarDefine.BUTTON_TYPE_TOAST, NDKVarDefine.NORETURNMSGTAG);

							}
							else
							{
								NativeMethod.requestemail();
							}

						}
					});
					builder.setCancelable(false);
					al_dlg = builder.create();
					al_dlg.show();

					TextView textView = (TextView)al_dlg.findViewById(android.R.id.message);
					if (textView != null)
					{

						initTextSize(textView, Gravity.CENTER, NDKVarDefine.DIALOGMESSAGESIZE);
						textView.setGravity(Gravity.CENTER);
					}

					Button btn1 = ((AlertDialog)al_dlg).getButton(DialogInterface.BUTTON_NEGATIVE);
					if (btn1 != null)
					{
						// Turning off all-caps keeps the localized labels as written.
						btn1.setAllCaps(false);
						initTextSize(btn1, Gravity.CENTER, NDKVarDefine.DIALOGBUTTONSIZE);
					}

					Button btn2 = ((AlertDialog)al_dlg).getButton(DialogInterface.BUTTON_POSITIVE);
					if (btn2 != null)
					{
						btn2.setAllCaps(false);
						initTextSize(btn2, Gravity.CENTER, NDKVarDefine.DIALOGBUTTONSIZE);
					}

				}

				// Every dialog built above gets the same dismiss handling, whichever way it
				// closes: by button, cancel, timer or replacement.
				if ((al_dlg != null) && (bd.getInt("BTN_TYPE") != NDKVarDefine.BUTTON_TYPE_TOAST))
				{
					// Captures the callback in force when this dialog was built, so a replaced
					// dialog can tell whether dialogCaller still belongs to it.
					final DialogCallback caller = dialogCaller;
					if (isdontdismissoutside)
					{
						al_dlg.setCanceledOnTouchOutside(false);
					}
					al_dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
					{

						@Override
						public void onDismiss(DialogInterface dialog)
						{
							// a dialog that a newer one replaced: the timer, click flag and callback are the newer one's
							boolean replaced = (al_dlg != null) && (al_dlg != dialog);
							if (al_timer  != null && !replaced)
							{
								al_timer .cancel();
							}
							if (al_timer_task != null && !replaced)
							{
								al_timer_task.cancel();
							}
							// An answered dialog, or any dialog with NORETURNMSGTAG, finishes
							// through dialogCaller: custom dialogs pass null and the other types
							// pass ACTION. A replaced dialog calls back only if dialogCaller is
							// still its own.
							if ((al_dlg_onclick && !replaced) || (bd.getInt("TAG") == NDKVarDefine.NORETURNMSGTAG))
							{
								if (dialogCaller != null && (!replaced || dialogCaller == caller))
								{
									if (bd.getInt("BTN_TYPE") == NDKVarDefine.BUTTON_TYPE_CUSTOM)
									{
										dialogCaller.onDialogComplete(null);
									}
									else
									{
										dialogCaller.onDialogComplete(bd.getString("ACTION"));
									}

									dialogCaller = null;
								}
							}
							else
							{
								// A dialog closed without a click reports 0 to native code. The
								// click flag is only set when this dialog is still the current
								// one, so a newer dialog's state is not touched.
								if (!replaced)
								{
									al_dlg_onclick = true;
								}
								NativeMethod.returnMessage(bd.getInt("TAG"), 0);
							}
						}
					});

				}

				// Reached only when the activity exists and the handler did not return early in
				// the custom branch.
				super.handleMessage(msg);
			}

		}
	};
	
	/**
	 * Shows or removes the splash view according to msg.what. Any exception is logged rather than
	 * thrown.
	 */
	public static Handler BMA5Load_Handler = new Handler()
	{
		public void handleMessage(final Message msg)
		{
			FileWriteRead.Log("d", "!", "BMA5Load_Handler msg.what = " + msg.what);
			
			try
			{
				switch (msg.what)
				{

				// Code 2 adds the splash only if none exists yet, so repeated messages do not
				// stack views.
				case 2:// IMAGE_DATA_FULL:
					if(Splash.getinstance() == null)
					{
						// Adding at index getChildCount() appends the splash as the last child,
						// which places it over the other children of MainFrame.
						NDKActivity.MainFrame.addView(Splash.getinstance(NDKActivity.BSC_Activity.getApplicationContext(), FileWriteRead.SPLASHPATH), NDKActivity.MainFrame.getChildCount());
					}
					
					break;
				// Code 3 removes the splash if it exists; any other code is ignored.
				case 3://IMAGE_SHOW_COMPLETE:
					if(Splash.getinstance() != null)
					{
						Splash.getinstance().removeSplash();
					}

					break;
				default:
				{
					break;
				}
				}
			}
			catch (Exception e)
			{
				FileWriteRead.Log("e", "i", "resizeinit1" + e);
			}
		}
	};

	/**
	 * Opens a mail composer with a fixed recipient, a subject built from the app name and version,
	 * and an HTML body with the version and the UUID.
	 */
	public static Handler event_mail_handler = new Handler()
	{
		public void handleMessage(final Message msg)
		{
			String timeStamp = FileWriteRead.getPreferences("ENDDATE", "ENDDATE");

			if (!timeStamp.equals(""))
			{
				timeStamp = NDKActivity.BSC_Activity.mUUID.hexToString(timeStamp);
				timeStamp = NDKActivity.BSC_Activity.mUUID.StringXorCalculater(timeStamp, NDKActivity.BSC_Activity.DeviceId);
			}
			
			String version = NDKActivity.BSC_Activity.version;

			String emailSubject = "匹尼的世界";
			String emailBody = "匹尼的世界 Version : " + version + "<br />Market : Android-QQ<br/>CS-CODE : " + NDKActivity.BSC_Activity.mUUID.getUUid() + "<br/>";
			String message = "";

			final Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			message = "发送信件失败。请检查邮箱设置";

			PackageManager pm = NDKActivity.BSC_Activity.getApplicationContext().getPackageManager();
			List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
			ResolveInfo best = null;
			// The first pass keeps a match whose package ends in ".gm" or whose activity name
			// contains "gmail". The loop does not break, so the last match in the list wins.
			for (final ResolveInfo info : matches)
			{
				if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
				{
					best = info;
				}
			}
			if (best != null)
			{
				emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
			}
			else
			{
				// The fallback keeps the last activity whose name contains "email". If neither
				// pass matches, the intent stays implicit and the system picks the app.
				for (final ResolveInfo info : matches)
				{
					if (info.activityInfo.name.toLowerCase().contains("email"))
					{
						best = info;
					}
				}
				if (best != null)
				{
					emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
				}
			}

			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "event@mail.example" });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject + " " + NDKActivity.BSC_Activity.version + " Event");
			// Html.fromHtml turns the <br /> tags into line breaks in the styled text.
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
			try
			{
				// If no activity can take the intent, startActivity throws and a toast shows the
				// failure message.
				NDKActivity.BSC_Activity.startActivity(emailIntent);
			}
			catch (Exception ex2)
			{
				NDKActivity.ShowDialog(message, NDKVarDefine.BUTTON_TYPE_TOAST, NDKVarDefine.NORETURNMSGTAG);
			}
		}
	};

	/**
	 * Same mail flow as event_mail_handler, but the recipient and subject come from the Bundle's
	 * EMAIL and SUBJECT values.
	 */
	public static Handler mail_handler = new Handler()
	{
		public void handleMessage(final Message msg)
		{
			final Bundle bd = msg.getData();
			String filepath = bd.getString("FILEPATH");

			String fileName = bd.getString("UUID");

			String timeStamp = FileWriteRead.getPreferences("ENDDATE", "ENDDATE");

			if (!timeStamp.equals(""))
			{
				timeStamp = NDKActivity.BSC_Activity.mUUID.hexToString(timeStamp);
				timeStamp = NDKActivity.BSC_Activity.mUUID.StringXorCalculater(timeStamp, NDKActivity.BSC_Activity.DeviceId);

			}

			Locale loc = NDKActivity.BSC_Activity.getResources().getConfiguration().locale;

			String country = loc.getCountry();
			String display_country = loc.getDisplayCountry();
			String model = Build.MODEL;
			
			String version = NDKActivity.BSC_Activity.version;

			String emailSubject = bd.getString("SUBJECT");
			// The body lists the locale country code and its display name, the device model, the
			// app version, the coin value from native code and the UUID, separated by <br /> tags.
			String emailBody = "<br />" + "Country : " + country + "&China" + "<br />" + "DisplayCountry : " + display_country + "<br />" + "MODEL : " + model + "<br />" + "APKVersion : " + version + "<br />" + "Market : QQ" + "<br/>" + "Value : "
					+ NativeMethod.getCoin() + "<br/>UUID : " + NDKActivity.BSC_Activity.mUUID.getUUid() + "<br/>";

			String message = "";

			final Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			message = "发送信件失败。请检查邮箱设置";

			PackageManager pm = NDKActivity.BSC_Activity.getApplicationContext().getPackageManager();
			List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
			ResolveInfo best = null;
			for (final ResolveInfo info : matches)
			{
				if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
				{
					best = info;
				}
			}
			if (best != null)
			{
				emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
			}
			else
			{
				for (final ResolveInfo info : matches)
				{
					if (info.activityInfo.name.toLowerCase().contains("email"))
					{
						best = info;
					}
				}
				if (best != null)
				{
					emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
				}
			}

			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { bd.getString("EMAIL") });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
			try
			{
				NDKActivity.BSC_Activity.startActivity(emailIntent);
			}
			catch (Exception ex2)
			{
				NDKActivity.ShowDialog(message, NDKVarDefine.BUTTON_TYPE_TOAST, NDKVarDefine.NORETURNMSGTAG);
			}
		}
	};

	/**
	 * Called only after a dialog or toast has been shown, because the views it changes do not
	 * exist before that.
	 */
	public static void initTextSize(TextView textview, int gravity, int fontsize)
	{
		// The size is in dip units, so a fontsize of 14 gives 14 dp, which the display density
		// scales to pixels, for example 28 px at density 2.0.
		textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontsize);

		int paddLeft = textview.getPaddingLeft();
		int paddTop = textview.getPaddingTop();
		int paddRight = textview.getPaddingRight();
		int paddBottom = textview.getPaddingBottom();

		paddLeft = (int)GetSizeResolution.getinstance().get_BSC_width(paddLeft);
		paddTop = (int)GetSizeResolution.getinstance().get_BSC_height(paddTop);
		paddRight = (int)GetSizeResolution.getinstance().get_BSC_width(paddRight);
		paddBottom = (int)GetSizeResolution.getinstance().get_BSC_height(paddBottom);

		// Without the extra font padding, the text sits tighter in its view.
		textview.setIncludeFontPadding(false);
	}

	/**
	 * Receives ACTION after an OK, a timeout or a dismiss, an empty string after a Yes/No refusal
	 * or a cancel, and null from custom dialogs.
	 */
	public interface DialogCallback
	{
		void onDialogComplete(final String ret);
	}

}
