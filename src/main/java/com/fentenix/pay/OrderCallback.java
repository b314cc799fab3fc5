/*
 * Reports the order-creation result to a handler. Success posts arg1 20510 with the parsed
 * OrderResponse as obj. Every failure posts 20511 with a text obj, taken from the error object's
 * "ErrMsg" key or the response header's errMsg. When neither has text, the localized
 * "ipay_network_error" string is used. Progress is dismissed first on both the error and response
 * paths.
 */
package com.fentenix.pay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fentenix.DeviceInfo;
import com.fentenix.net.ResponseCallback;
import com.fentenix.c.message.OrderResponse;
import com.fentenix.ui.resource.ResourceHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * callback to generate order
 */
final class OrderCallback implements ResponseCallback {
    final Handler handler;

    OrderCallback(Handler handler) {
        this.handler = handler;
    }

    public final void dismissPD() {
    }

    public final void onError(JSONObject error) {
        PayFlowHelper.dismissProgress();
        String message = "";
        try {
            // A missing "ErrMsg" key is caught, leaving message empty so the fallback below
            // applies.
            message = error.getString("ErrMsg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(message))
            message = ResourceHelper.getString(DeviceInfo.getInstance().getContext(), "ipay_network_error");
        Message msg = Message.obtain();
        msg.arg1 = 20511;
        msg.obj = message;
        this.handler.sendMessage(msg);
    }

    public final void onPostExeute(JSONObject paramJSONObject) {
        PayFlowHelper.dismissProgress();
        OrderResponse localOrderResponse = (OrderResponse) OrderResponse.create(OrderResponse.class, paramJSONObject);
        // Only retCode 0 counts as success. Any other value goes to the failure message below.
        if (localOrderResponse.getHeader().retCode == 0) {
            Message localMessage3 = Message.obtain();
            localMessage3.arg1 = 20510;
            localMessage3.obj = localOrderResponse;
            this.handler.sendMessage(localMessage3);
            return;
        }
        String str = ResourceHelper.getString(DeviceInfo.getInstance().getContext(), "ipay_network_error");
        // The server's own errMsg wins over the generic network text when it is non-empty.
        if ((localOrderResponse != null) && (!TextUtils.isEmpty(localOrderResponse.getHeader().errMsg)))
            str = localOrderResponse.getHeader().errMsg;
        Message localMessage1 = Message.obtain();
        localMessage1.arg1 = 20511;
        // arg2 carries the server retCode so the handler can tell failures apart, or -1 when there
        // is no response object.
        localMessage1.arg2 = localOrderResponse == null ? -1 : localOrderResponse.getHeader().retCode;
        localMessage1.obj = str;
        this.handler.sendMessage(localMessage1);
    }

    public final void onPreExecute() {
    }
}
