/*
 * Shows loading progress as a full-screen dialog with either an indeterminate spinner or a
 * percentage ring, plus a message line and a hidden home button. dialogShow constructs it, builds
 * its views through show(msg, iscirclemode) and stretches its window to the screen size reported
 * by GetSizeResolution. Callers then feed it text through ChangeText, which updates the message or
 * the ring and reveals the home button. The back key goes to the OnCancelInterface given at
 * construction, while the home button forwards a back press to KidsWORLDConfig.VCF.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.GetSizeResolution;
import Bluepin.lib.NDKActivity;
import Bluepin.lib.NDKActivityHandler;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

public class ProgerssDialog extends AlertDialog {
    public TextView ProgressTxt;
    public Button home;
    /**
     * Stops a second home tap from forwarding another back press; reset each time show() runs.
     */
    public boolean isBackKeyPress = false;
    public CircleProgressBar bar;
    public circleprogress circle_progress;
    /**
     * Called on every back key press; onKeyDown calls it without a null check, so it must be
     * supplied.
     */
    public OnCancelInterface cancel;
    private Context context;
    /**
     * The theme is looked up by name as a style resource; the constructor is protected, so outside
     * this package and subclasses dialogShow is the way to create one.
     */
    protected ProgerssDialog(Context context, OnCancelInterface canceled) {
        super(context, KidsWORLDConfig.getIdentifier(context, "Theme_Dialog_noBack", "style"));
        this.context = context;
        cancel = canceled;
    }

    public static ProgerssDialog dialogShow(Context context , String msg, OnCancelInterface canceled, boolean iscirclemode) {
        ProgerssDialog dialog = new ProgerssDialog (context, canceled);
        dialog.show(msg,iscirclemode);

        // The window size is set after show(), once the window is displayed; the frame inside is
        // sized to the same screen width and height.
        dialog.getWindow().setLayout((int)GetSizeResolution.getinstance().screenWidth, (int)GetSizeResolution.getinstance().screenHeight);
        return dialog;
    }
    public void show(String msg, boolean iscirclemode){
        Log.i("dialogShow", "dialogshow dialogshowdialogshowdialogshow");
        // super.show() runs before setContentView below, and each call builds a fresh view tree,
        // replacing the fields that pointed at the previous views.
        super.show();
        isBackKeyPress = false;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        FrameLayout flayout = new FrameLayout(context);
        // The frame fills the screen, so CENTER gravity on its children centres them on the
        // screen.
        flayout.setLayoutParams(new FrameLayout.LayoutParams((int)GetSizeResolution.getinstance().screenWidth, (int)GetSizeResolution.getinstance().screenHeight));
        layout.addView(flayout);

        bar = new CircleProgressBar(context);
        bar.setColorSchemeResources(android.R.color.holo_orange_light);
        bar.setCircleBackgroundEnabled(false);

        FrameLayout.LayoutParams bar_layout = new FrameLayout.LayoutParams((int)GetSizeResolution.getinstance().get_BSC_width(150), (int)GetSizeResolution.getinstance().get_BSC_height(150));
        bar_layout.gravity = Gravity.CENTER;
        // The bottom margin lifts the spinner above centre, while the message's top margin pushes
        // it below, so the two do not overlap.
        bar_layout.bottomMargin = (int)GetSizeResolution.getinstance().get_BSC_height(50);
        bar.setLayoutParams(bar_layout);
        flayout.addView(bar);

        int bottomMargin = (int)GetSizeResolution.getinstance().get_BSC_height(40);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, bottomMargin, 0, 0);
        params.gravity=Gravity.CENTER;

        ProgressTxt = new TextView(context);
        NDKActivityHandler.initTextSize(ProgressTxt,Gravity.CENTER,20);
        ProgressTxt.setGravity(Gravity.CENTER);
        ProgressTxt.setText(msg);
        ProgressTxt.setLayoutParams(params);
        flayout.addView(ProgressTxt);

        home = new Button(context);
        FrameLayout.LayoutParams home_layout = new FrameLayout.LayoutParams((int)GetSizeResolution.getinstance().get_BSC_width(50),(int)GetSizeResolution.getinstance().get_BSC_width(80));
        home_layout.gravity = Gravity.LEFT;
        home_layout.leftMargin = (int)GetSizeResolution.getinstance().get_BSC_width(17);
        home_layout.topMargin =  (int)GetSizeResolution.getinstance().get_BSC_width(11);
        home.setLayoutParams(home_layout);
        home.setBackgroundResource(KidsWORLDConfig.getIdentifier(context, "btn_home", "drawable"));
        KidsWORLDConfig.setButtonWord(home, "home");
        home.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Forwards only when both shared objects exist and no forward has happened yet;
                // both flags are set before onBackPressed, so a re-entrant tap is ignored.
                if (KidsWORLDConfig.VCF != null && KidsWORLDConfig.vdo != null && !isBackKeyPress){
                    isBackKeyPress = true;
                    KidsWORLDConfig.vdo.isBackKeyPress = true;
                    KidsWORLDConfig.VCF.onBackPressed();
                }
            }
        });
        // Hidden until ViewVideoHomebtn shows it.
        home.setVisibility(View.GONE);
        flayout.addView(home);


        circle_progress = new circleprogress(context, null, android.R.attr.progressBarStyleHorizontal);
        FrameLayout.LayoutParams circle_progress_layout = new FrameLayout.LayoutParams((int)GetSizeResolution.getinstance().get_BSC_width(100), (int)GetSizeResolution.getinstance().get_BSC_height(100));
        circle_progress_layout.gravity = Gravity.CENTER;
        circle_progress_layout.bottomMargin = (int)GetSizeResolution.getinstance().get_BSC_height(50);
        circle_progress.setLayoutParams(circle_progress_layout);
        circle_progress.setVisibility(View.GONE);
        flayout.addView(circle_progress);

        // Circle mode swaps the spinner for the ring that ChangeText fills; otherwise the ring
        // stays hidden and percentages only change the text.
        if(iscirclemode){
            bar.setVisibility(View.GONE);
            circle_progress.setVisibility(View.VISIBLE);
        }

        setContentView(layout);
    }
    @Override
    public void dismiss(){
        super.dismiss();

    }
    public  void ChangeText(String msg){
        if(ProgressTxt != null) {
            // A string under five characters that contains % is taken as a percentage. '45%' gives
            // per 45, the message becomes the localized loading text and the ring shows 45. '97%'
            // gives per 97, and anything from 96 up shows the ring full at 100. Longer or %-free
            // strings replace the message unchanged.
            if(msg.length() < 5 && msg.contains("%")){
                int per = Integer.valueOf(msg.replace("%",""));
                ProgressTxt.setText(NDKActivity.getLocalizedString("nowloading"));
                if(circle_progress != null){
                    if(per >= 96)
                        circle_progress.setProgress(100);
                    else
                        circle_progress.setProgress(per);
                }

            } else {
                ProgressTxt.setText(msg);
            }


        }

        // Each update, whether a percentage or plain text, may reveal the home button.
        ViewVideoHomebtn();
    }
    public void TxtPositionForValidation(){
        if(ProgressTxt!=null){
            // Moves the message further down than the 40 used in show().
            int bottomMargin = (int)GetSizeResolution.getinstance().get_BSC_height(60);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, bottomMargin, 0, 0);
            params.gravity=Gravity.CENTER;
            ProgressTxt.setLayoutParams(params);

        }
    }
    public  void ViewVideoHomebtn(){
        // Shown once and only while VCF does not report a screen lock; with no VCF at all it is
        // shown.
        if (home != null && home.getVisibility() == View.GONE && (KidsWORLDConfig.VCF == null || !KidsWORLDConfig.VCF.m_isScreenLock)){
            home.setVisibility(View.VISIBLE);
        }
    }
    public interface OnCancelInterface {
        public void onCancel();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (true) after notifying the cancel callback, so the dialog does not
        // close by itself; other keys keep their default handling.
        boolean res = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                cancel.onCancel();
                break;
            default:
                res = super.onKeyDown(keyCode, event);
        }
        return res;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without calling super skips the base dialog's touch handling, so outside
        // touches do nothing.
        return false;
    }
}
