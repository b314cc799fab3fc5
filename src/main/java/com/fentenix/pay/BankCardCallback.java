/*
 * Reports the server outcome of one card-entry step ("cardno", "cardinfo" or "verifycode") to a
 * handler. The result code is chosen per step. A transport error gives 20111, 20211 or 20311 with
 * a text message. A parsed response with retCode 0 gives 20110, 20210 or 20310; any other retCode
 * gives 20113, 20212 or 20312. Both response cases carry the PageResponse as obj. An unknown step
 * leaves the code at 0, and dismissPD and onPreExecute do nothing.
 */
package com.fentenix.pay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fentenix.DeviceInfo;
import com.fentenix.net.ResponseCallback;
import com.fentenix.c.message.PageResponse;
import com.fentenix.ui.resource.ResourceHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * callback when finishWrite bankcard
 */
final class BankCardCallback implements ResponseCallback {
    final Handler handler;
    final String step;

    BankCardCallback(String step, Handler handler) {
        this.step = step;
        this.handler = handler;
    }

    public final void dismissPD() {
    }

    public final void onError(JSONObject error) {
        PayFlowHelper.dismissProgress();
        int resultCode = 0;
        // step must be non-null, because equals is called on it.
        if (this.step.equals("cardno"))
            resultCode = 20111;
        else if (this.step.equals("cardinfo"))
            resultCode = 20211;
        else if (this.step.equals("verifycode"))
            resultCode = 20311;
        String message = "";
        try {
            // If "ErrorMsg" is missing, the JSONException is caught and message stays "", which
            // falls through to the fallback below.
            message = error.getString("ErrorMsg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(message))
            message = ResourceHelper.getString(DeviceInfo.getInstance().getContext(), "ipay_network_unconnent");
        Message msg = Message.obtain();
        msg.arg1 = resultCode;
        msg.obj = message;
        this.handler.sendMessage(msg);
    }

    public final void onPostExeute(JSONObject response) {
        PageResponse page;
        int resultCode = 0;
        PayFlowHelper.dismissProgress();
        // The whole response is parsed, and success is decided only by the header's retCode.
        page = (PageResponse) PageResponse.create(PageResponse.class, response);
        if (page.getHeader().retCode == 0) {
            if (this.step.equals("cardno"))
                resultCode = 20110;
            else if (this.step.equals("cardinfo"))
                resultCode = 20210;
            else if (this.step.equals("verifycode"))
                resultCode = 20310;
            Message msg = Message.obtain();
            msg.arg1 = resultCode;
            msg.obj = page;
            this.handler.sendMessage(msg);
        } else {
            // The failure path still sends the full page, so the handler can read the server's
            // error details from it.
            if (this.step.equals("cardno"))
                resultCode = 20113;
            else if (this.step.equals("cardinfo"))
                resultCode = 20212;
            else if (this.step.equals("verifycode"))
                resultCode = 20312;
            Message msg = Message.obtain();
            msg.arg1 = resultCode;
            msg.obj = page;
            this.handler.sendMessage(msg);
        }
    }

    public final void onPreExecute() {
    }
}
