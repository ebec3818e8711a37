package com.meldelix.MeldelixUnityActivity;

import android.os.Build;

public class MeldelixUnityUtils {

	public static boolean isClass(Object activity, String className)
	{
		try 
		{
			Class.forName(className, false, activity.getClass().getClassLoader());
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
