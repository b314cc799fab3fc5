/*
 * Declares one static native entry point taking three path strings and an integer.
 */
package Bluepin.lib;

public class encrypt
{
 public static native void movie(String mp4Path, String mp3Path, String rtmpPath, int videokind);
}
