/*
 * Static settings: a fixed market name, plus a mutable library flag and dialog theme resource id.
 */
package Bluepin.lib;

public class Config {
	public static final String MarketName = "CHINAKIDSWORLD";
    public static boolean ISLIBRARY = false;
	public static int dialogTheme = android.R.style.Theme_DeviceDefault_Light;
}
