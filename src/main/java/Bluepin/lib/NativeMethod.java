/*
 * Declares the Java side of a JNI bridge in which every member is a static native method with no
 * Java body. Each call goes straight into native code, whose library must be loaded before the
 * first call; otherwise the JVM throws UnsatisfiedLinkError. The class holds no fields, so any
 * state behind these calls, such as the stored client id, lives on the native side. NDKuuid uses
 * getchinaUuid and setuuid together: it reads an id through the first and writes a newly generated
 * one through the second. Arguments cross the boundary as Java primitives, strings and, in one
 * case, a byte array.
 */
package Bluepin.lib;

public class NativeMethod {
    public native static String getKidsTVHost();

    public native static String getInstallDate();

    public native static boolean getpaintviewSaveMode();

    public native static void javaresume();

    public native static void javapause();

    public native static void finishViewer();

    public native static void onPrepare();

    public native static void onerrorPrepare();

    public native static void purgeWndManager();

    public native static void setCurWnd(int imgindex);

    public native static void hssoundmanagerRelease();

    public native static void movieendbymemory();

    public native static void loadcurrentLayer();

    public native static void contentsAutoAdd(String contentsPath);

    public native static void contentsAutoRemove(int contentsPath);

    public native static void contentsAutoAddFinish();

    public native static void invokeindex(int startIndex);

    public native static void invokeindexSTRING(int startIndex, String startString);

    public native static void setAppinfo(String infoID, String infoValue, String listName);

    public native static void interfaceframeSelectIndex(int index);

    /**
     * This is a separate entry point from getchinaUuid, and NDKuuid reads its identifier only
     * through getchinaUuid.
     */
    public native static String getUuid();

    public native static String getBSCLANGUAGE();

    public native static String getUserHistory();

    public native static String getStarPassOrderID();

    public native static String getAdverHods();

    public native static String getMovieKey();

    public native static String getAESKey();

    public native static int getUseCustomSpen();

    public native static int getDownloadState();

    public native static boolean getStarPassState();

    public native static boolean getPushable();

    public native static void setphotobg();

    public native static void setcachepath(String str);

    public native static void removeAllResource();

    public native static boolean backpressedprevpage();

    /**
     * Takes the two float coordinates and returns whatever boolean the native side reports.
     */
    public native static boolean getseekbarPosition(float _x, float _y);

    public native static void writeToUserHistory(String listname, String itemHistory,
                                                 int io_mode, String itemid);

    public native static void reducecoin(String itemID, float pointscroe);

    public native static void addCouponCoin(int point);

    public native static void addOtherCoin(int point, String result);

    public native static boolean addReviewCoin(int point);

    public native static int getCoin();

    public native static void prevpage();

    public native static int getCurrentPageNumber();

    public native static String getCurrentPagePath();

    public native static int getCurrentPageType();

    public native static void closeCustomView();

    public native static void resetexcard();

    public native static void unmountexcard();

    public native static void requestCoupon(String item);

    public native static void setItemPrice(String itemId, int price);

    public native static int setbluepinpoint(int extracoin);

    /**
     * NDKuuid.createUUID calls this with a freshly generated 32-character id, but only after
     * getchinaUuid returned something shorter.
     */
    public native static void setuuid(String s);

    /**
     * NDKuuid treats a result of 32 or more characters as a usable id and anything shorter as
     * absent. It calls equals on the result, so this must return a non-null string.
     */
    public native static String getchinaUuid();

    public native static void playCoinMP3();

    /**
     * This is the only member that takes an array, passing raw bytes alongside four float values.
     */
    public native static void puzzlePiece(float f1, float f2, float f3, float f4, byte[] data);

    public native static void gopurchaselayer();

    public native static void setalreadybuy(String itemId, int itemValue);

    public native static void audioPlayerDidFinishPlaying(int soundIdx);

    public native static void audioPlayerDidFinishPlayingWithTag(int soundIdx, int tagIdx);

    public native static void addButton(String imagePath, String text, float x, float y, String id, int type);

    public native static void changeButtonIamge(String currentID, String changePath, int DisplayOrder);

    public native static void SetSpenButtonState(int buttonIndex, int state);

    public native static void verifyAdWitch(int adverIndex, String adverID);

    public native static void invokeKeypad(int keycode, int typeIndex);

    public native static void sendDpadEvent(int keyCode, int typekeyIndex);

    public native static void sendDpadEventToContainer(int keyCode, int typekeyIndex);

    public native static void AdvertistingJumpPage();

    public native static void AdvertistingPrevPage();

    public native static void AdvertistingMovePage();

    public native static void viewerrun();

    public native static void viewerEnd();

    public native static void postNotification(String type);

    public native static void postNotification2(String type, String imagePath);

    public native static void setDpadVisible(boolean istrue);

    public native static void removeManagedContentsList(String contentsPath);

    public native static void removeDBData(String tablename, String data);

    public native static void setsubscriptionmode(String itemID);

    public native static void setsharecoin(String itemID, int point);

    public native static void checkcoin(String notiId);

    public native static void setprevpencolor();

    public native static void requestemail();

    public native static void returnMessage(int msgID, int result);

    /**
     * The price is passed twice, once as a string and once as the double price_amount_micros, so
     * the native side receives both forms.
     */
    public native static void returnPurchase(String productID, int quantity, String price, String purchaseData, String developerPayload, double price_amount_micros);

    /**
     * Unlike returnPurchase, this carries no price arguments, only product, quantity, purchase
     * data and payload.
     */
    public native static void returnPurchasestarpass(String productID, int quantity, String purchaseData, String developerPayload);

    public native static void returnntptime(String time);

    public native static void videoOnPrepare();

    public native static void starpassExpired();
}
