// Stand-in for the OneSignal push client (the service can't be reached here): a player id and the
// tags are kept in the app's SharedPreferences; no push registration id is ever had.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class OneSignal {

	public interface IdsAvailableHandler {
		void idsAvailable(String userId, String registrationId);
	}

	public static class Builder {
		private final Context context;

		Builder(Context context) {
			this.context = context.getApplicationContext();
		}

		/**
		 * The flag is ignored here; OneSignal's builder keeps it.
		 */
		public Builder setAutoPromptLocation(boolean enable) {
			return this;
		}

		public void init() {
			sContext = context;
			SharedPreferences prefs = prefs("OneSignal");
			if (!prefs.contains("player_id")) {
				prefs.edit().putString("player_id", UUID.randomUUID().toString()).apply();
			}
		}
	}

	private static Context sContext;

	public static Builder startInit(Context context) {
		return new Builder(context);
	}

	public static void idsAvailable(IdsAvailableHandler handler) {
		handler.idsAvailable(prefs("OneSignal").getString("player_id", null), null);
	}

	public static void sendTag(String key, String value) {
		prefs("OneSignalTags").edit().putString(key, value).apply();
		Log.i("OneSignal", "sendTag " + key + "=" + value);
	}

	private static SharedPreferences prefs(String name) {
		return sContext.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
