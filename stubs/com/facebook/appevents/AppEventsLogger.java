// Stand-in for the Facebook SDK's app events (nothing is sent): it logs the activation.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import com.facebook.FacebookSdk;

public class AppEventsLogger {

	public static void activateApp(Context context) {
		Log.i("AppEventsLogger", "activateApp " + FacebookSdk.getApplicationId());
	}
}
