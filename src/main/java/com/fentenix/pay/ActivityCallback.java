package com.fentenix.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentenix.DeviceInfo;
import com.fentenix.fastpay.ui.InputBankCarMoreInfoActivity;
import com.fentenix.fastpay.ui.InputBankCarNoActivity;
import com.fentenix.fastpay.ui.VerificationCodeActivity;
import com.fentenix.ui.resource.ResourceHelper;

/**
 * callback business logic to activity
 */
final class ActivityCallback implements ResultListener {
    final Activity activity;

    final Handler handler;

    ActivityCallback(Handler paramHandler, Activity paramActivity) {
        this.handler = paramHandler;
        this.activity = paramActivity;
    }

    public final void onCancel() {
        PayFlowHelper.dismissProgress();
        Message localMessage = Message.obtain();
        localMessage.arg1 = 20412;
        localMessage.obj = "用户取消";
        this.handler.sendMessage(localMessage);
    }

    public final void onError(String paramString) {
        PayFlowHelper.dismissProgress();
        String str = paramString;
        if (TextUtils.isEmpty(paramString))
            str = ResourceHelper.getString(DeviceInfo.getInstance().getContext(), "ipay_network_error");
        Message localMessage = Message.obtain();
        localMessage.arg1 = 20411;
        localMessage.obj = str;
        this.handler.sendMessage(localMessage);
    }

    public final void onNavigate(String paramString1, String paramString2) {
        PayFlowHelper.dismissProgress();
        if (paramString2.equalsIgnoreCase("cardno")) {
            Intent localIntent;
            localIntent = new Intent(this.activity, InputBankCarNoActivity.class);
            localIntent.addFlags(67108864);
            this.activity.startActivity(localIntent);
            Toast.makeText(this.activity, paramString1, 1).show();
            return;
        }
        if (paramString2.equalsIgnoreCase("cardinfo")) {
            Intent localIntent2;
            localIntent2 = new Intent(this.activity, InputBankCarMoreInfoActivity.class);
            localIntent2.addFlags(67108864);
            this.activity.startActivity(localIntent2);
            Toast.makeText(this.activity, paramString1, 1).show();
            return;
        }
        if (paramString2.equalsIgnoreCase("verifycode")) {
            Intent localIntent1;
            localIntent1 = new Intent(this.activity, VerificationCodeActivity.class);
            localIntent1.addFlags(67108864);
            this.activity.startActivity(localIntent1);
            Toast.makeText(this.activity, paramString1, 1).show();
            return;
        }
        if (paramString2.equalsIgnoreCase("exit")) {
            Message localMessage = Message.obtain();
            localMessage.arg1 = 20413;
            localMessage.obj = paramString1;
            this.handler.sendMessage(localMessage);
        }
    }

    public final void onSuccess() {
        PayFlowHelper.dismissProgress();
        Message localMessage = Message.obtain();
        localMessage.arg1 = 20410;
        this.handler.sendMessage(localMessage);
    }
}
