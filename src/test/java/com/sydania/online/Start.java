package com.sydania.online;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (README): plays the host for funnyActivity and hands it each line of -Dcalls=FILE as
 * the game's native code would; -Dcatalogue=id=price,... is what the Play store stand-in sells.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** The host's part for billing: the Play store stand-in answers the billing service's bind. */
	static void bindPlayStore(Map<String, String> catalogue) {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// The intent matches the one InAppHelper binds with; this must run before the activity is
		// set up, which binds it.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "Billing"), new PlayStoreService(app, catalogue));
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		Map<String, String> catalogue = new LinkedHashMap<>();
		for (String item : System.getProperty("catalogue", "").split(",")) {
			// Limit 2 keeps any later '=' in the price: "gold_1=$0.99" maps gold_1 to "$0.99", and
			// items without '=' are skipped.
			String[] pair = item.split("=", 2);
			if (pair.length == 2) {
				catalogue.put(pair[0], pair[1]);
			}
		}
		bindPlayStore(catalogue);
		Application app = RuntimeEnvironment.getApplication();
		// The user grants the phone permission that the manifest asks for.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Robolectric.buildActivity(funnyActivity.class).setup();
		// -Dcalls must be given, and each line is one callOut JSON message.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			System.out.println("callOut " + line);
			funnyActivity.callOut(line);
			// Runs work the call posted to the main thread before the started screens are printed.
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
				System.out.println("started " + started.toUri(0));
			}
		}
	}
}
