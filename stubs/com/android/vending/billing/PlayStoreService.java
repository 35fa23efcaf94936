// Stand-in for the Google Play store's billing service (Google Play billing can't be had here),
// built by the host with its catalogue (product id to price). It sells what the catalogue lists,
// answers unpaid: it signs no purchase and makes no key, and owns nothing to consume.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

public class PlayStoreService extends IInAppBillingService.Stub {

	private final Context context;
	private final Map<String, String> catalogue;

	public PlayStoreService(Context context, Map<String, String> catalogue) {
		this.context = context;
		this.catalogue = catalogue;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (catalogue.containsKey(sku)) {
				try {
					details.add(new JSONObject().put("productId", sku).put("type", type)
							.put("price", catalogue.get(sku)).toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", 0);
		reply.putStringArrayList("DETAILS_LIST", details);
		return reply;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle reply = new Bundle();
		if (!catalogue.containsKey(sku)) {
			reply.putInt("RESPONSE_CODE", 4);
			return reply;
		}
		Intent screen = new Intent("com.android.vending.billing.PURCHASE")
				.setPackage("com.android.vending").putExtra("productId", sku);
		reply.putInt("RESPONSE_CODE", 0);
		reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return reply;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		// Always 8 here; Play consumes an owned purchase and answers 0.
		return 8;
	}
}
