package com.meldelix.sdk.cxx;

import android.content.Context;

/** Stand-in for the native SDK core's context: holds the current Android context. */
public class CXXContext {
	public static Context androidContext;

	public static void createCXXContext(Context context) {
		androidContext = context;
	}

	public static void setAndroidContext(Context context) {
		androidContext = context;
	}
}
