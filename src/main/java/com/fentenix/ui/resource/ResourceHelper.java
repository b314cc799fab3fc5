package com.fentenix.ui.resource;

import android.content.Context;

/**
 * looks resources up by name, in the package of the app that holds the pay screens
 */
public final class ResourceHelper {

	public static String getString(Context context, String name) {
		return context.getString(getId(context, name, "string"));
	}

	public static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
