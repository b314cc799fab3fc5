/*
 * Polls the payment result for the current order. The constructor builds a QueryRequest tagged
 * with PayFlowHelper.orderId and works out the poll interval. startQuery stores the listener,
 * creates a QueryCallback and sends the first request. QueryCallback and QueryHandler share this
 * object's fields: they decrement retryCount, schedule message 2 and set finished, which stops any
 * further submissions.
 */
package com.fentenix.pay;

import android.app.Activity;
import android.os.Handler;

import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.net.ResponseCallback;
import com.fentenix.query.request.QueryRequest;
import com.fentenix.utils.Logger;

/**
 * paying result query, it queries the pay result up to 12 times at the configured interval
 * and keeps querying while the response code is 106
 */
public final class PayResultQuery {
    /**
     * query param
     */
    int intervalMillis;
    /**
     * Once this is set, submitQuery sends nothing more, whoever calls it.
     */
    boolean finished = false;
    volatile int retryCount;
    Activity activity = null;

    ResponseCallback callback;
    QueryRequest request;
    Handler handler = new QueryHandler(this);
    ResultListener listener;

    public PayResultQuery(Activity paramActivity) {
        this.activity = paramActivity;
        this.request = new QueryRequest();
        this.request.setHeaderValue(PayFlowHelper.orderId);

        // This holds seconds and falls back to 3 if reading the config throws, so a configured 5
        // becomes 5000 ms below.
        int delayMillions = 3;
        try {
            delayMillions = PayConfigHelper.getInstance().getQueryCfgInterv();
        } catch (Exception e) {
            Logger.error("get param's delayMillions,  cause error=" + e.toString());
        }
        this.intervalMillis = delayMillions * 1000;
        this.retryCount = 12;
    }

    final void submitQuery(QueryRequest request, ResponseCallback callback) {
        if (!this.finished)
            PayRequestManager.getInstance().submitOneclickPay(request, callback);
    }

    public final void startQuery(ResultListener paramResultListener) {
        Logger.info("start query payResult");
        this.listener = paramResultListener;
        this.callback = new QueryCallback(this);
        submitQuery(this.request, this.callback);
    }
}
