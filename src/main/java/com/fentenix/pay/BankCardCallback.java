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

    BankCardCallback(String paramString, Handler paramHandler) {
        this.step = paramString;
        this.handler = paramHandler;
    }

    public final void dismissPD() {
    }

    public final void onError(JSONObject paramJSONObject) {
        PayFlowHelper.dismissProgress();
        int i = 0;
        if (this.step.equals("cardno"))
            i = 20111;
        else if (this.step.equals("cardinfo"))
            i = 20211;
        else if (this.step.equals("verifycode"))
            i = 20311;
        String str = "";
        try {
            str = paramJSONObject.getString("ErrorMsg");
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }
        if (TextUtils.isEmpty(str))
            str = ResourceHelper.getString(DeviceInfo.getInstance().getContext(), "ipay_network_unconnent");
        Message localMessage = Message.obtain();
        localMessage.arg1 = i;
        localMessage.obj = str;
        this.handler.sendMessage(localMessage);
    }

    public final void onPostExeute(JSONObject paramJSONObject) {
        PageResponse localPageResponse;
        int i = 0;
        PayFlowHelper.dismissProgress();
        localPageResponse = (PageResponse) PageResponse.create(PageResponse.class, paramJSONObject);
        if (localPageResponse.getHeader().retCode == 0) {
            if (this.step.equals("cardno"))
                i = 20110;
            else if (this.step.equals("cardinfo"))
                i = 20210;
            else if (this.step.equals("verifycode"))
                i = 20310;
            Message localMessage1 = Message.obtain();
            localMessage1.arg1 = i;
            localMessage1.obj = localPageResponse;
            this.handler.sendMessage(localMessage1);
        } else {
            if (this.step.equals("cardno"))
                i = 20113;
            else if (this.step.equals("cardinfo"))
                i = 20212;
            else if (this.step.equals("verifycode"))
                i = 20312;
            Message localMessage2 = Message.obtain();
            localMessage2.arg1 = i;
            localMessage2.obj = localPageResponse;
            this.handler.sendMessage(localMessage2);
        }
    }

    public final void onPreExecute() {
    }
}
