// Stand-in for the Cocos2d-x helper: the engine keeps no Java-side music, sound or asset state to purge.
package org.bma5.lib;

public class Cocos2dxHelper {
	public static void purgeCocos2dx() {
		System.out.println("[cocos2dx] purgeCocos2dx()");
	}
}
