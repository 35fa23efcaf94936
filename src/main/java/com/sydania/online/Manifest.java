/*
 * Declares the package's message permission name as a string constant.
 */
package com.sydania.online;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.sydania.online.permission.C2D_MESSAGE";
	}
}
