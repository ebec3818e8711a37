package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Analytics v3's EasyTracker: one instance, which records the activities it tracks. */
public class EasyTracker {
	private static EasyTracker instance;

	/** The activities started and not yet stopped. */
	public final List<Activity> activities = new ArrayList<Activity>();

	public static EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		activities.add(activity);
	}

	public void activityStop(Activity activity) {
		activities.remove(activity);
	}
}
