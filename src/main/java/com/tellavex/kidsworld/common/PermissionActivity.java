/*
 * Shows a blocking dialog that asks for external storage write permission and keeps the activity
 * open until the permission is granted. onCreate puts up the first prompt. Its button, the back
 * key and a return from system settings all lead to the same request. onRequestPermissionsResult
 * then either finishes the activity on a grant or shows a denial dialog. The shared flag
 * NDKActivity.isAskGrantedWritePermission links the settings button to onResume, and the static
 * al_dlg holds whichever dialog was created last.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.Config;
import Bluepin.lib.NDKActivity;
import Bluepin.lib.NDKActivityHandler;
import Bluepin.lib.NDKVarDefine;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import com.tellavex.KidsSamsungChina.R;

@TargetApi(Build.VERSION_CODES.M)
public class PermissionActivity extends Activity {
	/**
	 * Set to this activity in onCreate; every finish() call in this class goes through it.
	 */
	public Activity Permission_Activity;
	/**
	 * Static, so it is shared by all instances and replaced each time a dialog is built here.
	 */
	public static Dialog al_dlg;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Permission_Activity = this;
		Resources resources = getResources();
		// Resource name looked up at run time; if no string with this name exists, the name itself
		// is shown as the message.
		String msg = "needwritepermission";
		try {
			int resourceId = resources.getIdentifier(msg, "string", getPackageName());
			if(resourceId != 0){
				msg = resources.getString(resourceId);
			}
		} catch(Exception e) {

		}

		AlertDialog.Builder aler;
		// On API 14 and later the builder is wrapped with Config.dialogTheme; older devices get
		// the activity's own theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			ContextThemeWrapper cw = new ContextThemeWrapper(this, Config.dialogTheme);
			aler = new AlertDialog.Builder(cw);
		}
		else{
			aler = new AlertDialog.Builder(this);
		}
		aler.setMessage(msg);
		aler.setPositiveButton(NDKActivity.getLocalizedString("ok"),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				// The answer arrives in onRequestPermissionsResult under
				// NDKVarDefine.ACCESS_WRITE_STORAGE_ID.
				requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},NDKVarDefine.ACCESS_WRITE_STORAGE_ID);
			}
		});
		// Not cancelable, so back or an outside tap cannot close the prompt; the button is the
		// only way out.
		aler.setCancelable(false);
		al_dlg = aler.create();
		al_dlg.show();
		// Views are looked up after show(), once the dialog has built them; either may still be
		// null, hence the checks.
		TextView textView = (TextView)al_dlg.findViewById(android.R.id.message);
		if(textView != null)
		{
			NDKActivityHandler.initTextSize(textView, Gravity.CENTER, NDKVarDefine.DIALOGMESSAGESIZE);
			textView.setGravity(Gravity.CENTER);
		}
		Button btn1 = ((AlertDialog)al_dlg).getButton(DialogInterface.BUTTON_POSITIVE);
		if(btn1 != null)
		{
			NDKActivityHandler.initTextSize(btn1, Gravity.CENTER, NDKVarDefine.DIALOGBUTTONSIZE);
		}
	}
	@Override
	public void onBackPressed(){
		if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
			requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},NDKVarDefine.ACCESS_WRITE_STORAGE_ID);
		}else{
			Permission_Activity.finish();
		}
	}
	@Override
	protected void onResume() {
		// Set by the settings button in the denial dialog and cleared first, so the check runs
		// once per trip to settings rather than on every resume.
		if(NDKActivity.isAskGrantedWritePermission) {
			NDKActivity.isAskGrantedWritePermission = false;
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
				requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},NDKVarDefine.ACCESS_WRITE_STORAGE_ID);
			}else{
				Permission_Activity.finish();
			}
		}
		super.onResume();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// An empty result means the request was interrupted; no dialog is shown and the activity
		// stays as it is.
		if(grantResults.length > 0){
			// Read after a denial, false means the user chose not to be asked again, so the
			// settings dialog below is offered instead of the exit notice.
			boolean showRationale = shouldShowRequestPermissionRationale( permissions[0] );
			switch (requestCode) {
				case NDKVarDefine.ACCESS_WRITE_STORAGE_ID: {
					// If request is cancelled, the result arrays are empty.
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						Permission_Activity.finish();

					} else if(grantResults[0] == PackageManager.PERMISSION_DENIED) {
						AlertDialog.Builder aler;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
							ContextThemeWrapper cw = new ContextThemeWrapper(this, Config.dialogTheme);
							aler = new AlertDialog.Builder(cw);
						}
						else{
							aler = new AlertDialog.Builder(this);
						}
						// Plain denial: the localized text gets the app name filled in, and
						// tapping OK exits the app.
						if(showRationale){
							String MainMsg = String.format(NDKActivity.getLocalizedString("writestrogepermission_denied_exit"), getString(R.string.app_name));
							aler.setMessage(MainMsg);
							aler.setPositiveButton(NDKActivity.getLocalizedString("ok"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									NDKActivity.exitbma();
								}

							});
							aler.setCancelable(false);
							al_dlg = aler.create();
							al_dlg.show();
							TextView textView = (TextView)al_dlg.findViewById(android.R.id.message);
							if(textView != null)
							{
								NDKActivityHandler.initTextSize(textView, Gravity.CENTER, NDKVarDefine.DIALOGMESSAGESIZE);
								textView.setGravity(Gravity.CENTER);
							}
							Button btn1 = ((AlertDialog)al_dlg).getButton(DialogInterface.BUTTON_POSITIVE);
							if(btn1 != null)
							{
								NDKActivityHandler.initTextSize(btn1, Gravity.CENTER, NDKVarDefine.DIALOGBUTTONSIZE);
							}
						}else{
							// Permanent denial: yes sets the flag and opens settings so that
							// onResume re-checks on return; no exits the app.
							String MainMsg = NDKActivity.getLocalizedString("writestrogepermission_denied");
							aler.setMessage(MainMsg);
							aler.setPositiveButton(NDKActivity.getLocalizedString("yes"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									NDKActivity.isAskGrantedWritePermission = true;
									NDKActivity.callsetting();

								}

							}).setNegativeButton(NDKActivity.getLocalizedString("no"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									NDKActivity.exitbma();
								}
							});
							aler.setCancelable(false);
							al_dlg = aler.create();
							al_dlg.show();
							TextView textView = (TextView)al_dlg.findViewById(android.R.id.message);
							if(textView != null)
							{
								NDKActivityHandler.initTextSize(textView, Gravity.CENTER, NDKVarDefine.DIALOGMESSAGESIZE);
								textView.setGravity(Gravity.CENTER);
							}
							Button btn1 = ((AlertDialog)al_dlg).getButton(DialogInterface.BUTTON_NEGATIVE);
							if(btn1 != null)
							{
								NDKActivityHandler.initTextSize(btn1, Gravity.CENTER, NDKVarDefine.DIALOGBUTTONSIZE);
							}
							Button btn2 = ((AlertDialog)al_dlg).getButton(DialogInterface.BUTTON_POSITIVE);
							if(btn2 != null)
							{
								NDKActivityHandler.initTextSize(btn2, Gravity.CENTER, NDKVarDefine.DIALOGBUTTONSIZE);
							}
						}

					}
				}
			}
		}
	}
}
