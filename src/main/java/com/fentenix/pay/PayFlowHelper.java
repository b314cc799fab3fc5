/*
 * Static entry points for the fast-pay flow: start it from a page description, submit page data,
 * query bindings and show progress or message dialogs. startFastPay stores the callback and order
 * id in static fields, parses the JSON page and opens the activity that matches its page id. The
 * submit methods reuse that stored order id as the request header value, show the shared progress
 * dialog and hand the request to PayRequestManager with a callback that receives the result and
 * Handler. All state is static, so only one flow is tracked at a time.
 */
package com.fentenix.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.fentenix.DeviceInfo;
import com.fentenix.fastpay.callback.FastPayCallback;
import com.fentenix.fastpay.ui.InputBankCarMoreInfoActivity;
import com.fentenix.fastpay.ui.InputBankCarNoActivity;
import com.fentenix.fastpay.ui.VerificationCodeActivity;
import com.fentenix.pay.protocol.JsonParser;
import com.fentenix.pay.protocol.element.ElementItem;
import com.fentenix.c.message.PageResponse;
import com.fentenix.pay.protocol.request.BindQueryRequest;
import com.fentenix.query.request.PageRequest;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PayFlowHelper {

	public static int RESULT_NONE = 0;
	public static int RESULT_FAILED = 1;
	public static int RESULT_SUCCESS = 2;
	public static int RESULT_CANCEL = 3;
	public static int RESULT_TIMEOUT = 4;
	public static int RESULT_RETRY = 5;
	/**
	 * Single shared dialog: showProgress replaces it and dismissProgress clears it, so only the
	 * most recently shown dialog can be dismissed through here.
	 */
	private static ProgressDialog progressDialog;
	public static FastPayCallback fastPayCallback;
	public static String orderId;
	
	/**
	 * A JSON syntax error or missing PageID is printed and the object is returned as far as it
	 * got, never null; ElementNameList entries are stored as their string forms.
	 */
	private static PageResponse parsePage(String jsonString){
		PageResponse response = new PageResponse();
		try {
			JSONObject json = new JSONObject(jsonString);
			response.pageId = json.getString("PageID");
			if(json.has("ElementList")){
				response.elements = (ElementItem[]) JsonParser.parseArray(ElementItem.class, "ElementList", json);
			}
			if(json.has("ElementNameList")){
				JSONArray array = json.getJSONArray("ElementNameList");
				response.elementNames = new ArrayList<String>();
				for(int i=0; i<array.length(); i++){
					response.elementNames.add(array.get(i).toString());
				}	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}
	
	public static void dismissProgress() {
		Logger.info("---this is dismiss prograss---");
		// Only a dialog that is still showing is dismissed and cleared; one already closed some
		// other way stays referenced until the next showProgress.
		if (progressDialog!=null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public static void showProgress(Activity activity) {
		Logger.info("---this is show prograss---");
		progressDialog = new IPayLoadingDialog(activity);
		progressDialog.show();
	}
	
	public static void startLoading(Activity activity, Handler handler){
		showProgress(activity);
		// Progress is shown before the query starts; ActivityCallback gets the Handler and
		// activity to report the outcome.
		new PayResultQuery(activity).startQuery(new ActivityCallback(handler, activity));
	}
	
	public static void showMessageDialog(final Activity context, final String msg){
		CommonDialog.Builder builder = new CommonDialog.Builder(context);
		builder.setTitle("");
		builder.setMessage(msg);
		builder.setNeutralButton("", new DialogDismissListener());
		builder.show();
		builder.setPositiveButton_bg(context,"ipay_ui_confirm_disable");
	}
	
	/**
	 * The fields are set before validation, so even a failed start leaves this order id and
	 * callback in place. A null callback returns silently, while empty json, an empty order id or
	 * a page without an id report onFail.
	 */
	public static void startFastPay(Activity activity,String orderId,String json,FastPayCallback callback){
		PayFlowHelper.fastPayCallback = callback;
		PayFlowHelper.orderId = orderId;
		DeviceInfo.getInstance().setContext(activity);
		if(fastPayCallback == null){
			return;
		}
		if(TextUtils.isEmpty(json)){
			fastPayCallback.onFail();
			return;
		}
		if(TextUtils.isEmpty(orderId)){
			fastPayCallback.onFail();
			return;
		}
		PageResponse page = parsePage(json);
		if(page==null || page.pageId==null){
			fastPayCallback.onFail();
			return;
		}
		Intent intent;
		// Each known page id opens its own screen with the parsed page in an extra and
		// rootActivity set to true; any other id opens nothing and calls no callback.
		if(page.pageId.equals("cardno")){
			intent = new Intent(activity, InputBankCarNoActivity.class);
			intent.putExtra("cardno", page);
			intent.putExtra("rootActivity", true);
			activity.startActivity(intent);
		}else if(page.pageId.equals("cardinfo")){
			intent = new Intent(activity, InputBankCarMoreInfoActivity.class);
			intent.putExtra("cardinfo", page);
			intent.putExtra("rootActivity", true);
			activity.startActivity(intent);
		}else if(page.pageId.equals("verifycode")){
			intent = new Intent(activity, VerificationCodeActivity.class);
			intent.putExtra("verify", page);
			intent.putExtra("rootActivity", true);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * Relies on the orderId stored by startFastPay; if no flow was started, it is null when set as
	 * the header value.
	 */
	public static void submitOneclickPay(Activity activity, String pageId, ElementItem[] elements, Handler handler){
		PageRequest params = new PageRequest(pageId, elements);
		params.setHeaderValue(orderId);
		showProgress(activity);
		PayRequestManager.getInstance().submitOneclickPay(params, new BankCardCallback(pageId,handler));
	}
	
	/**
	 * Goes through the same oneclickpay request path as page submissions; OrderCallback receives
	 * the reply along with the Handler.
	 */
	public static void submitBindQuery(Activity activity,Handler handler){
		BindQueryRequest params = new BindQueryRequest();
		params.setHeaderValue(orderId);
		showProgress(activity);
		PayRequestManager.getInstance().submitOneclickPay(params, new OrderCallback(handler));
	}
	
}
