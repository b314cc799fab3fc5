/*
 * A full-screen image view that covers the content with a splash image read through FileWriteRead
 * and swallows every touch. The String constructor sizes itself from GetSizeResolution, records
 * itself in the static singleton and brings itself to front; removeSplash or
 * removeSplashForLibrary then posts a delayed message whose handler passes the singleton to
 * ViewUnbindHelper.unbindReferences and clears it. The boolean constructor uses MATCH_PARENT and
 * FileWriteRead.SPLASHPATH, does not set the singleton, and its handler unbinds that instance
 * directly.
 */
package Bluepin.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/********************************************
 *@file Splash.java
 *@class Splash
 *@brief splash 화면을 표시하기 위한 class
 ********************************************/
public class Splash extends ImageView implements android.view.View.OnTouchListener {
    private static Splash singleton = null;

    /********************************************
     *@fn Splash
     *@brief splash 객체를 생성하고 bringtofron 해주기 위함...
     *@param _c : 컨텍스트
     *@param Path : 출력할 splash 경로
     *@return NONE
     ********************************************/
    public Splash(final Context _c, final String Path) {
        super(_c);
        Log.e("BMA wrapper", "create Splash view");
        singleton = this;
        final FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                (int) GetSizeResolution.getinstance().screenWidth,
                (int) GetSizeResolution.getinstance().screenHeight);
        param.gravity = Gravity.CENTER;
        setLayoutParams(param);
        // Any load failure, including OutOfMemoryError, is swallowed, so the splash still appears
        // and blocks touches but has no background.
        try {
            InputStream is = FileWriteRead.read(Path);
            setBackgroundDrawable(Drawable.createFromStream(is, null));
            is.close();
        } catch (OutOfMemoryError | Exception ignored) {
        }
        setOnTouchListener(this);
        bringToFront();
        // The no-argument Handler binds to the constructing thread's Looper, so construction must
        // happen on a thread that has one, and removal then runs on that thread.
        handler = new Handler() {

            @Override
            public void handleMessage(final Message message) {
                super.handleMessage(message);
                try {
                    removeSelf();
                } catch (final Exception e) {
                    Log.e("BMA wrapper", "Exeception in the Splash Handler : " + e.getMessage());
                }
            }
        };
    }

    public Splash(final Context _c, boolean Path) {
        super(_c);
        final FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        param.gravity = Gravity.CENTER;
        setLayoutParams(param);
        InputStream is = null;
        try {
            is = FileWriteRead.read(FileWriteRead.SPLASHPATH, _c);
            setBackgroundDrawable(Drawable.createFromStream(is, null));
        } catch (OutOfMemoryError | Exception ignored) {
        }
        setOnTouchListener(this);
        // Closing sits outside the load try, so the stream is closed even when decoding fails.
        if (is != null)
            try {
                is.close();
            } catch (IOException ignored) {
            }
        handler = new Handler() {

            @Override
            public void handleMessage(final Message message) {
                ViewUnbindHelper.unbindReferences(Splash.this);
            }
        };
    }

    /**
     * This null initializer runs before each constructor body, so the Handler assigned in the
     * constructors is not overwritten.
     */
    private Handler handler = null;

    /********************************************
     *@fn getinstance
     *@brief 저장된 인스턴스를 반환한다. 없으면 새로 생성한다.
     *@param _c : 컨텍스트
     *@param Path : 출력할 splash 경로
     *@return Splash 인스턴스
     ********************************************/
    public static Splash getinstance(final Context _c, final String Path) {
        // Builds one only when none is stored; the constructor already sets singleton, so this
        // assignment stores the same object.
        if (singleton == null)
            singleton = (new WeakReference<>(new Splash(_c, Path))).get();
        return singleton;
    }

    /**
     * May return null before creation or after removal.
     */
    public static Splash getinstance() {
        return singleton;
    }

    /**
     * Drops the reference without unbinding, unlike the handler path.
     */
    public static void deleteSplash() {
        singleton = null;
    }


    /********************************************
     *@fn removeSplash
     *@brief splash 를 해제한다.
     *@param NONE
     *@return NONE
     ********************************************/
    public void removeSplash() {
        // Message content is ignored; only the 100 ms delay matters.
        handler.sendEmptyMessageDelayed(0, 100);
    }

    /********************************************
     *@fn removeSplashForLibrary
     *@brief 1초 후 splash 를 해제한다.
     *@param NONE
     *@return NONE
     ********************************************/

    public void removeSplashForLibrary() {
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Acts on the stored singleton rather than the receiver, and does nothing if it was already
     * cleared.
     */
    private static void removeSelf() {
        if (singleton != null) {
            ViewUnbindHelper.unbindReferences(singleton);
            singleton = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch, so views beneath the splash get none.
        return true;
    }

}
