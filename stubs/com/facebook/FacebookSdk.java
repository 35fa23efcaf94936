// Stand-in for the Facebook SDK's setup (not rebuilt here).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static String applicationId;

	/**
	 * Empty here; the SDK loads its settings from the manifest.
	 */
	public static void sdkInitialize(Context context) {
	}

	public static void setApplicationId(String id) {
		applicationId = id;
	}

	public static String getApplicationId() {
		return applicationId;
	}
}
