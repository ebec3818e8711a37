/*
 * Static helpers that detect optional modules at run time and check the device maker.
 */
package com.meldelix.MeldelixUnityActivity;

import android.os.Build;

public class MeldelixUnityUtils {

	public static boolean isClass(Object caller, String className)
	{
		try 
		{
			// Passing false loads the class without running its static initializers, using the
			// caller's class loader.
			Class.forName(className, false, caller.getClass().getClassLoader());
		} 
		catch (ClassNotFoundException e) 
		{
			return false;
		}

		return true;
	}
	
	public static boolean isKindle()
	{
		return Build.MANUFACTURER.equals("Amazon");
	}
}
