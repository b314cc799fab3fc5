/*
 * Shared constants for the Java side of the library: screen and viewer status codes, dialog button
 * types, permission request ids, sound markers, string keys and file names. CUR_DISPLAY_STATUS,
 * STATEOFIAP and the four STARTTOWN keys are plain statics that any caller can reassign.
 * CUR_DISPLAY_STATUS still starts at 1000 although BSC_DISPLAY is declared after it, because a
 * static final int with a constant initializer is inlined.
 */
package Bluepin.lib;

/********************************************
 *@file NDKVarDefine.java
 *@class NDKVarDefine
 *@brief define value for using in the java library
 ********************************************/
public class NDKVarDefine {
    //지금 화면이 무엇을 표시해주고 있는지 나타낸다.
    static public int CUR_DISPLAY_STATUS = NDKVarDefine.BSC_DISPLAY;

    //base screen
    static public final int BSC_DISPLAY = 1000;
    /**
     * Screen codes share one numeric space with MOVIE_DISPLAY (1002), INTERACTION_DISPLAY (1001)
     * and the BMA_VIEWER codes (1008 to 1010), so a new code must avoid all of 1000 to 1010;
     * BSC_EXIT_TOAST stands apart at 9999.
     */
    static public final int BSC_SPLASH = 1003;
    static public final int BSC_PURCHASE = 1004;
    static public final int BSC_ADVERTISING = 1005;
    static public final int BSC_CUSTOMWEBVIEW = 1006;
    static public final int BSC_JUMPPAGE = 1007;
    static public final int BSC_EXIT_TOAST = 9999;

    //동영상이 표시해주고 있을 경우
    static public final int MOVIE_DISPLAY = 1002;
    static public final int INTERACTION_DISPLAY = 1001;

    //뷰어가 시작됨...
    static public final int BMA_VIEWER_STARTED = 1008;
    //뷰어가 종료됨...
    static public final int BMA_VIEWER_CLOSING = 1009;
    //뷰어에서 백키를 눌렀음...
    static public final int BMA_VIEWER_BACKKEY_PRESSED = 1010;

    /**
     * Shares the value -1 with NORETURNMSGTAG, so a -1 alone can't tell the two apart.
     */
    public static final int DONT_CALLBACK_TO_NDK = -1;

    //뷰어화면에 사용하는 모드 변수
    static public final int NORETURNMSGTAG = -1;

    //광고적용에 사용하는 KeyWord
    public static final int KW_EXIT_WHEN_TOUCH = 1;
    /**
     * 1 and 16 are single bits (bit 0 and bit 4), so both fit in one int without overlap.
     */
    public static final int KW_EXIT_WHEN_PAUSE = 16;

    /**
     * Each value matches its own name, except CAMERA_OBJPAtH, whose value is "CAMERA_OBJPATH".
     */
    public static final String CAMERA_OBJX = "CAMERA_OBJX";
    public static final String CAMERA_OBJY = "CAMERA_OBJY";
    public static final String CAMERA_OBJPAtH = "CAMERA_OBJPATH";
    public static final String CAMERA_HANDLERMODE = "CAMERA_HANDLERMODE";

    //사용하는 Dialog Button의 size
    public static final int DIALOGBUTTONSIZE = 19;
    public static final int DIALOGMESSAGESIZE = 20;
    public static final int TOASTMESSAGESIZE = 19;

    //사운드의 종류...
    static public final String SoundType_Default = "DEFAULT";
    static public final String SoundType_Split = "**";
    static public final String SoundType_Narration = "narration";

    static public final String SoundTag_Default = "DEFAULT";
    static public final String SoundTag_AllStop = "all stop";
    static public final String SoundTag_NarrationStop = "narration stop";

    /**
     * Types 0 to 7 run consecutively, while EXIT (999) and BANPOPUP (1000) sit far above that run.
     */
    public static final int BUTTON_TYPE_YES = 0;
    public static final int BUTTON_TYPE_YESNO = 1;
    public static final int BUTTON_TYPE_YES_DONTREMOVE = 2;
    public static final int BUTTON_TYPE_CUSTOM = 3;
    public static final int BUTTON_TYPE_TOAST = 4;
    public static final int BUTTON_TYPE_SPLITCUSTOM = 5;
    public static final int BUTTON_TYPE_APPUPDATE = 6;
    public static final int BUTTON_TYPE_CONTENTSUPDATE = 7;
    public static final int BUTTON_TYPE_BANPOPUP = 1000;
    public static final int BUTTON_TYPE_EXIT = 999;
    public static final int ACCESS_WRITE_STORAGE_ID = 0;
    public static final int ACCESS_CAMERA_ID = 1;
    public static final int ACCESS_MIC_ID = 2;
    public static final int ACCESS_WRITE_STORAGE_ID_FOR_LIB = 3;
    /**
     * None is 0, so a zero-initialised int field reads as no stop mode.
     */
    public static final int SoundStopMode_None = 0;
    public static final int SoundStopMode_Tag = 1;
    public static final int SoundStopMode_NextPage = 2;
    public static final int SoundStopMode_EndViewer = 3;
    public static final String SoundTag_Split = "++";
    public static final String CHECKDATE = "CHECKDATE";
    public static final String ENDDATE = "ENDDATE";
    public static final String PREVCONTENTSMOVE = "prevcontentsmove";
    public static final String BACKGROUNDUPDATE = "backgroundupdate";
    public static final String BACKGROUNDUPDATE_PATH = "backgroundupdate_path";
    public static final String BACKGROUNDUPDATE_VER = "backgroundupdate_ver";
    public static final int BACKGROUNDUPDATE_NOTIID = 1;
    public static final String BACKGROUNDUPDATE_COMPLETE = "backgroundupdate_complete";
    /**
     * 9 is the Android API level of Gingerbread.
     */
    public static final int ANDROID_BUILD_GINGERBREAD = 9;
    public static final String NETWORKLTEOK = "networklteok";
    public static final String STARTAPPBYPUSH = "STARTAPPBYPUSH";
    public static final int GETITEMVALUE = 0;
    public static final int GETALREADYITEM = 1;
    /**
     * Unlike the keys around them, these are not final, so a reassignment changes the key for
     * every later reader.
     */
    public static String STARTTOWNCLASS = "STARTTOWNCLASS";
    public static String STARTTOWNPATHWIDE = "STARTTOWNPATHWIDE";
    public static String STARTTOWNKEY = "STARTTOWNKEY";
    public static String STARTTOWNID = "STARTTOWNID";
    public static final String Save_Paint_Image_Name = "render_img.bma";
    public static final String Save_Photo_Img_Name = "photo.png";
    public static final String Encode_Photo_Img_Name = "photode.png";
    public static final String Save_Spen_Img_Name = "spen_img.bma";
    /**
     * Horizontal is 1 and vertical 0, so a zero default means vertical.
     */
    public static final int SEEKBARMODE_HOR = 1;
    public static final int SEEKBARMODE_VER = 0;

    static public int STATEOFIAP = 0;
    public static final int SPEN_STATE_PEN_SETTING = 0;
    public static final int SPEN_STATE_ERASER_SETTING = 1;
    public static final int SPEN_STATE_UNDO = 2;
    public static final int SPEN_STATE_REDO = 3;

    /**
     * 1073741824 is 2^30 bytes, which fits in an int (max 2^31 - 1); doubling it in int arithmetic
     * overflows.
     */
    public static final int ONE_GIGABYTE = 1073741824;

    /**
     * Same value as the platform's ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
     */
    public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
}
