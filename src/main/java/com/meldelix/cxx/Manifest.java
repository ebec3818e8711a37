/*
 * Keeps the custom C2D permission name as a constant for code that needs it.
 */
package com.meldelix.cxx;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.meldelix.cxx.permission.C2D_MESSAGE";
	}
}
