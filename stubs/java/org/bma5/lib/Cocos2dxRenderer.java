// Stand-in for the Cocos2d-x renderer: there is no GL context, so a frame renders nothing.
package org.bma5.lib;

public class Cocos2dxRenderer {
	public static boolean isGLSurfaceCreated = false;

	public static void nativeRender() {
		System.out.println("[cocos2dx] nativeRender()");
	}
}
