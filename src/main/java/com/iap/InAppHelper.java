/*
 * Binds to the Play store's billing service in onCreate and keeps the bound interface in mService,
 * which stays null until the connection callback runs and again after onDestroy or a lost
 * connection. getListItem and buyItem query that service with SKU_ITEM. A buy that starts the
 * store's purchase screen reports back only when the owning activity passes its result to
 * onActivityResult, which checks it against iap_key and consumes it.
 */
package com.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.sydania.online.funnyActivity;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game's purchases over Google Play's in-app billing service v3. Replies to native code: 3
 * with the store's details of SKU_ITEM as a JSON array, 6 with the purchase data of a purchase
 * that verifies with iap_key (it is then consumed), 7 with "" for any other purchase outcome.
 */
public class InAppHelper {

	private static final String TAG = "InAppHelper";
	private static final int REQUEST_BUY = 10001;

	public ArrayList<String> SKU_ITEM = new ArrayList<String>();
	public String iap_key;

	private final funnyActivity activity;
	private IInAppBillingService mService;

	private final ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	public InAppHelper(funnyActivity activity) {
		this.activity = activity;
	}

	public void onCreate() {
		// Setting the package makes the intent explicit, because Android 5.0 and later refuse to
		// bind a service from an implicit intent.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		activity.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	public void onDestroy() {
		activity.unbindService(mServiceConn);
		// Unbinding does not call onServiceDisconnected, so the reference is cleared here.
		mService = null;
	}

	public void getListItem() {
		try {
			Bundle query = new Bundle();
			query.putStringArrayList("ITEM_ID_LIST", SKU_ITEM);
			Bundle details = mService.getSkuDetails(3, activity.getPackageName(), "inapp", query);
			JSONArray list = new JSONArray();
			for (String item : details.getStringArrayList("DETAILS_LIST")) {
				list.put(new JSONObject(item));
			}
			activity.nativeCallIn(3, list.toString());
		} catch (Exception e) {
			Log.e(TAG, "getSkuDetails failed", e);
		}
	}

	public void buyItem(int index) {
		try {
			// index is 0-based into SKU_ITEM. An index out of range, or a null mService, throws
			// and ends in reply 7.
			Bundle buy = mService.getBuyIntent(3, activity.getPackageName(), SKU_ITEM.get(index),
					"inapp", "");
			if (buy.getInt("RESPONSE_CODE") == 0) {
				PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
				// The outcome comes back only through onActivityResult with REQUEST_BUY, so the
				// activity must forward its results there.
				activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_BUY,
						new Intent(), 0, 0, 0);
				return;
			}
		} catch (Exception e) {
			Log.e(TAG, "getBuyIntent failed", e);
		}
		activity.nativeCallIn(7, "");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_BUY) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null
				&& data.getIntExtra("RESPONSE_CODE", 0) == 0) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			try {
				// Null purchase data or signature, a bad iap_key or a failing consumePurchase
				// throws, and the code falls through to reply 7. Reply 6 is sent only after
				// consumePurchase returns.
				if (verify(purchaseData, signature)) {
					mService.consumePurchase(3, activity.getPackageName(),
							new JSONObject(purchaseData).getString("purchaseToken"));
					activity.nativeCallIn(6, purchaseData);
					return;
				}
			} catch (Exception e) {
				Log.e(TAG, "purchase refused", e);
			}
		}
		activity.nativeCallIn(7, "");
	}

	private boolean verify(String purchaseData, String signature) throws Exception {
		Signature sig = Signature.getInstance("SHA1withRSA");
		// iap_key must be the Base64 of an X.509-encoded RSA public key, and it is decoded again
		// on every call.
		sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(iap_key, Base64.DEFAULT))));
		sig.update(purchaseData.getBytes("UTF-8"));
		return sig.verify(Base64.decode(signature, Base64.DEFAULT));
	}
}
