// Stand-in for the support library's ContextCompat: delegates to the framework.
package android.support.v4.content;

import android.content.Context;

import java.io.File;

public class ContextCompat {
	public static File[] getExternalFilesDirs(Context context, String type) {
		return context.getExternalFilesDirs(type);
	}
}
