/*
 * Turns payment-flow results into handler messages or screen changes. Every callback first hides
 * the shared progress indicator through PayFlowHelper. It then either posts a Message whose arg1
 * holds a result code (20410 success, 20411 error, 20412 cancel, 20413 exit) or starts one of the
 * card-entry activities. The handler and activity given at construction are shared by all four
 * callbacks.
 */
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

    ActivityCallback(Handler handler, Activity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    public final void onCancel() {
        PayFlowHelper.dismissProgress();
        Message msg = Message.obtain();
        msg.arg1 = 20412;
        msg.obj = "用户取消";
        this.handler.sendMessage(msg);
    }

    public final void onError(String message) {
        PayFlowHelper.dismissProgress();
        // A null or empty message is replaced by the localized "ipay_network_error" text, so the
        // handler always gets readable text.
        if (TextUtils.isEmpty(message))
            message = ResourceHelper.getString(DeviceInfo.getInstance().getContext(), "ipay_network_error");
        Message msg = Message.obtain();
        msg.arg1 = 20411;
        msg.obj = message;
        this.handler.sendMessage(msg);
    }

    public final void onNavigate(String message, String nextStep) {
        PayFlowHelper.dismissProgress();
        // nextStep must be non-null. Matching ignores case, so "CardNo" also opens the card-number
        // screen.
        if (nextStep.equalsIgnoreCase("cardno")) {
            Intent intent = new Intent(this.activity, InputBankCarNoActivity.class);
            // CLEAR_TOP finishes any activities above an existing instance of the target, so going
            // back a step does not stack duplicate screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.activity.startActivity(intent);
            Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
            return;
        }
        if (nextStep.equalsIgnoreCase("cardinfo")) {
            Intent intent = new Intent(this.activity, InputBankCarMoreInfoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.activity.startActivity(intent);
            Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
            return;
        }
        if (nextStep.equalsIgnoreCase("verifycode")) {
            Intent intent = new Intent(this.activity, VerificationCodeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.activity.startActivity(intent);
            Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
            return;
        }
        // "exit" is passed on to the handler as 20413. Any other step value does nothing beyond
        // dismissing progress.
        if (nextStep.equalsIgnoreCase("exit")) {
            Message msg = Message.obtain();
            msg.arg1 = 20413;
            msg.obj = message;
            this.handler.sendMessage(msg);
        }
    }

    public final void onSuccess() {
        PayFlowHelper.dismissProgress();
        Message msg = Message.obtain();
        // Success carries no obj, only the code.
        msg.arg1 = 20410;
        this.handler.sendMessage(msg);
    }
}
