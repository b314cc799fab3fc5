/*
 * Handles each response to a payment-result query for its PayResultQuery. Code 106 keeps polling
 * until retryCount runs out. Code 0 and plain failures end polling and report to the listener, and
 * a response with a next step is handed to the listener for navigation. Ending clears pending
 * message 2 and sets finished, so submitQuery stops sending.
 */
package com.fentenix.pay;

import android.text.TextUtils;

import com.fentenix.net.ResponseCallback;
import com.fentenix.c.message.QueryResponse;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * callback when send a query of paying result, due to that paying done so u should dismiss progress
 */
final class QueryCallback implements ResponseCallback {
    final PayResultQuery owner;

    QueryCallback(PayResultQuery paramPayResultQuery) {
        this.owner = paramPayResultQuery;
    }

    public final void dismissPD() {
    }

    public final void onError(JSONObject paramJSONObject) {
        // Drops any queued retry message before marking the poll finished, so nothing scheduled
        // outlives the failure.
        this.owner.handler.removeMessages(2);
        this.owner.finished = true;
        // Generic retry-later text used when the error JSON has no ErrMsg field.
        String str = "支付失败，请重试。";
        if (!paramJSONObject.isNull("ErrMsg"))
            try {
                str = paramJSONObject.getString("ErrMsg");
            } catch (JSONException localJSONException2) {
                localJSONException2.printStackTrace();
            }
        try {
            paramJSONObject.getInt("RetCode");
        } catch (JSONException localJSONException1) {
            localJSONException1.printStackTrace();
        }
        this.owner.listener.onError(str);
    }

    public final void onPostExeute(JSONObject paramJSONObject) {
        QueryResponse localQueryResponse = (QueryResponse) QueryResponse.create(QueryResponse.class, paramJSONObject);
        if (106 == localQueryResponse.getHeader().retCode) {
            // Starting from 12, this allows twelve delayed retries. The thirteenth 106 response
            // finds 0 and shows the wait-or-close dialog instead of scheduling again.
            if (this.owner.retryCount > 0) {
                PayResultQuery localPayResultQuery = this.owner;
                localPayResultQuery.retryCount = (-1 + localPayResultQuery.retryCount);
                Logger.info("requestCount ======= " + this.owner.retryCount);
                this.owner.handler.sendEmptyMessageDelayed(2, this.owner.intervalMillis);
            } else {
                PayFlowHelper.dismissProgress();
                CommonDialog.Builder localBuilder = new CommonDialog.Builder(this.owner.activity);
                localBuilder.setTitle("提示").setMessage("您的交易正在进行中，点击确定继续等待交易结果，如有疑问请联系客服4000-000-000。").setCancelable(false).setPositiveButton("等待交易", new RetryClickListener(this));
                localBuilder.setNeutralButton("关闭", new CancelClickListener(this));
                localBuilder.show();
            }
        } else if (localQueryResponse.getHeader().retCode == 0) {
            this.owner.handler.removeMessages(2);
            this.owner.finished = true;
            this.owner.listener.onSuccess();
        } else if (!TextUtils.isEmpty(localQueryResponse.getNextStep())) {
            this.owner.listener.onNavigate(localQueryResponse.getHeader().errMsg, localQueryResponse.getNextStep());
        } else {
            this.owner.handler.removeMessages(2);
            this.owner.finished = true;
            String str = localQueryResponse.getHeader().errMsg;
            // An empty or missing header errMsg is replaced by a default order-failure message
            // before reporting.
            if (TextUtils.isEmpty(str))
                str = "订单支付失败";
            this.owner.listener.onError(str);
        }
    }

    public final void onPreExecute() {
    }
}
