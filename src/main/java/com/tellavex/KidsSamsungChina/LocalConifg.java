/*
 * Public static fields with defaults and no logic; any code may read or reassign them, and each
 * change is seen across the whole process.
 */
package com.tellavex.KidsSamsungChina;

public class LocalConifg {
    public static boolean usestarpass=true;
    public static boolean useSpenonSamsungDisplay=false;
    public static boolean useVideoScreenLock=true;
    
    /**
     * Starts empty rather than null, so callers can use it without a null check unless some code
     * assigns null.
     */
    public static String NationalCode="";
    public static boolean isobbexist = false;
    public static int versionCode = 31;
    public static long fileSize = 113400103L;
    //for gcm
    public static String gcmAppname = "KidsWorld_Chn";
    public static int gcmMarketCode = 2;
}
