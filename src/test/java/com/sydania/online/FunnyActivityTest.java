package com.sydania.online;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.ViewGroup;

import com.facebook.AccessToken;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class FunnyActivityTest {

	/** funnyActivity as launched, with each nativeCallIn kept as "code value" in place of native code. */
	public static class RecordingActivity extends funnyActivity {
		/**
		 * Filled by nativeCallIn and cleared at the start of each call, so it holds only the
		 * replies from the latest call or callback.
		 */
		final List<String> replies = new ArrayList<>();

		@Override
		public void nativeCallIn(int nType, String szValue) {
			replies.add(nType + " " + szValue);
		}

		/**
		 * Builds the message callOut expects. For example, call(13, "hello", "8088") sends
		 * {"functionName":13,"params":["hello","8088"]}. The list it returns is the live replies
		 * list, so its contents must be checked before the next call clears it.
		 */
		List<String> call(int functionName, String... params) {
			replies.clear();
			callOut("{\"functionName\":" + functionName + ",\"params\":" + new JSONArray(asList(params)) + "}");
			return replies;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<RecordingActivity> controller;
	private RecordingActivity activity;

	/**
	 * The order matters: the billing bind happens during setup (closingUnbindsBilling sees one
	 * bound connection), so the store, the permission and the id must all be in place before
	 * buildActivity.
	 */
	@Before
	public void launch() {
		Map<String, String> catalogue = new LinkedHashMap<>();
		catalogue.put("gold_1", "$0.99");
		catalogue.put("gold_2", "$1.99");
		Start.bindPlayStore(catalogue);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		controller = Robolectric.buildActivity(RecordingActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Reads the most recently created wake lock; null means none has been created yet.
	 */
	private static boolean screenLockHeld() {
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		return lock != null && lock.isHeld();
	}

	private TelephonyManager telephony() {
		return (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Test
	public void launchHoldsScreenLockAndShowsGlView() {
		// The lock is held while the activity is resumed and released on pause.
		assertTrue(screenLockHeld());
		controller.pause();
		assertFalse(screenLockHeld());
		controller.resume();
		assertTrue(screenLockHeld());
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
	}

	@Test
	public void callOut1RepliesDeviceIdThenPushIds() {
		String playerId = app.getSharedPreferences("OneSignal", 0).getString("player_id", null);
		assertTrue(playerId.length() > 0);
		assertEquals(asList("1 a1b2c3", "202 " + playerId, "203 null"), activity.call(1));
	}

	@Test
	public void callOut2MapsNetworkOperator() {
		// Each pair is an operator code and the reply value expected for it; an operator that
		// isn't listed, as the last case shows, gives 0.
		String[][] cases = { { "45204", "1" }, { "45201", "3" }, { "45202", "2" }, { "310260", "0" } };
		for (String[] c : cases) {
			shadowOf(telephony()).setNetworkOperator(c[0]);
			assertEquals(asList("2 " + c[1]), activity.call(2));
		}
	}

	@Test
	public void callOut3ActivatesAppEvents() {
		activity.call(3, "424242");
		assertEquals("activateApp 424242", ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg);
	}

	@Test
	public void callOut7ThenCallOut4RepliesStoreDetails() {
		// Function 7 stores the key and replies with code 4 and an empty value.
		assertEquals(asList("4 "), activity.call(7, "key"));
		assertEquals(asList("3 [{\"productId\":\"gold_1\",\"type\":\"inapp\",\"price\":\"$0.99\"},"
				+ "{\"productId\":\"gold_2\",\"type\":\"inapp\",\"price\":\"$1.99\"}]"), activity.call(4, "gold_1", "gold_2"));
	}

	@Test
	public void callOut5OpensUrl() {
		activity.call(5, "https://example.com/");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/", intent.getDataString());
	}

	@Test
	public void callOut8PurchaseWithoutValidSignatureIsRefused() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		// The key is sent as unwrapped Base64 of the X.509 encoding, which is the form verify
		// decodes.
		activity.call(7, Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
		activity.call(4, "gold_1", "gold_2");
		// Index 1 is 0-based, so it buys gold_2, the second id sent by call 4.
		activity.call(8, "1");
		int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
		assertEquals("gold_2", shadowOf(app).getNextStartedActivity().getStringExtra("productId"));
		// A cancelled purchase gets reply 7.
		activity.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
		assertEquals(asList("7 "), activity.replies);

		activity.replies.clear();
		// The private half of the key pair was thrown away, so this signature was not made with
		// it. The missing RESPONSE_CODE reads as 0, so the check does reach verify.
		Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gold_2\",\"purchaseToken\":\"t\"}")
				.putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(new byte[256], Base64.NO_WRAP));
		activity.onActivityResult(requestCode, Activity.RESULT_OK, data);
		assertEquals(asList("7 "), activity.replies);
	}

	@Test
	public void callOut9RepliesConnection() {
		// Robolectric starts with an active network, which gives reply 5 with 1; with no active
		// network the reply is 0.
		assertEquals(asList("5 1"), activity.call(9));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(asList("5 0"), activity.call(9));
	}

	@Test
	public void callOut10RepliesFromMeminfo() throws Exception {
		// The first line of the host's /proc/meminfo holds the total in kB. For example, 8048576
		// kB / 1024 = 7859 MB, which is above 700, so the reply is 1.
		String total = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D", "");
		assertEquals(asList("10 " + (Long.parseLong(total) / 1024 > 700 ? 1 : 0)), activity.call(10));
	}

	@Test
	public void callOut11RepliesRelease() {
		// Function 11 replies under code 15.
		assertEquals(asList("15 " + Build.VERSION.RELEASE), activity.call(11));
	}

	@Test
	public void callOut13OpensMessagingApp() {
		// The first parameter is the message body and the second is the address.
		activity.call(13, "hello", "8088");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", intent.getType());
		assertEquals("8088", intent.getStringExtra("address"));
		assertEquals("hello", intent.getStringExtra("sms_body"));
	}

	@Test
	public void callOut16RepliesPackageAndVersion() {
		// Function 16 gives two replies: the package name, then the version name.
		assertEquals(asList("16 com.sydania.online", "17 1.0"), activity.call(16));
	}

	@Test
	public void callOut105SendsTags() {
		// The eight parameters map onto these tags by position.
		String[] keys = { "deviceid", "version", "publisher", "username", "uservip", "userid", "usergold", "gameport" };
		String[] values = { "d", "v", "p", "u", "vip", "id", "g", "port" };
		activity.call(105, values);
		SharedPreferences tags = app.getSharedPreferences("OneSignalTags", 0);
		for (int i = 0; i < keys.length; i++) {
			assertEquals(values[i], tags.getString(keys[i], null));
		}
	}

	@Test
	public void callOut108TogglesScreenLock() {
		// Turning the lock off and then on again shows that function 108 both releases and
		// reacquires it.
		activity.call(108, "1");
		activity.call(108, "0");
		assertFalse(screenLockHeld());
		activity.call(108, "1");
		assertTrue(screenLockHeld());
	}

	@Test
	public void callOut201RepliesCountry() {
		shadowOf(telephony()).setNetworkCountryIso("vn");
		assertEquals(asList("201 vn"), activity.call(201));
	}

	@Test
	public void callOut202SignsIn() {
		activity.call(202);
		// The sign-in screen is started for result and asks for the email permission.
		Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertTrue(screen.getStringArrayListExtra("permissions").contains("email"));
		shadowOf(activity).receiveResult(screen, Activity.RESULT_CANCELED, null);
		// A cancelled sign-in sends nothing to native code.
		assertTrue(activity.replies.isEmpty());

		activity.call(202);
		screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok"));
		assertEquals(asList("0 tok"), activity.replies);
	}

	@Test
	public void callOut203SignsOut() {
		AccessToken.setCurrentAccessToken(new AccessToken("tok"));
		activity.call(203);
		// Function 203 signs out, which leaves no current token.
		assertNull(AccessToken.getCurrentAccessToken());
	}

	@Test
	public void getUserNameAsksNativeCode() {
		assertEquals("", activity.getUserName());
		// getUserName asks native code with code 8. Nothing answers here, and it returns an empty
		// string.
		assertEquals(asList("8 "), activity.replies);
	}

	@Test
	public void sendServicePacketPassesNumber() {
		activity.sendServicePacket("7");
		assertEquals(asList("9 7"), activity.replies);
	}

	@Test
	public void closingUnbindsBilling() {
		// The one bound connection is the billing service, and destroying the activity unbinds it.
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		controller.destroy();
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void badCallsAreSkipped() {
		// The four cases are invalid JSON, a missing params list, an empty params list for
		// function 5, and a single parameter where function 105 expects eight. None of them may
		// reply or start an activity.
		for (String call : new String[] { "not json", "{\"functionName\":5}", "{\"functionName\":5,\"params\":[]}",
				"{\"functionName\":105,\"params\":[\"a\"]}" }) {
			funnyActivity.callOut(call);
			assertTrue(activity.replies.isEmpty());
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}
}
