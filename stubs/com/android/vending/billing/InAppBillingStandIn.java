/*
 * Part of the in-app billing stand-in (not a Google class): the billing service's binder, to be
 * handed to the app's bindService for the "com.android.vending.billing.InAppBillingService.BIND"
 * intent. It answers unpaid: getSkuDetails describes every SKU asked for, getPurchases lists only
 * purchases that went through and were not consumed yet, and getBuyIntent answers "user canceled"
 * (no BUY_INTENT) unless a test called allowNextPurchase(), which lets exactly one purchase through:
 * that call answers a BUY_INTENT, the purchase is owned until consumePurchase, and the result Intent
 * that Google Play would return to onActivityResult is kept for takeLastPurchaseResult(). State is
 * static, shared by every binder; reset() clears it.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class InAppBillingStandIn extends IInAppBillingService.Stub {

	public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String PLAY_STORE_PACKAGE = "com.android.vending";

	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_DEVELOPER_ERROR = 5;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	private static final String DEFAULT_PRICE = "$0.99";

	private static final Object LOCK = new Object();
	private static int _allowedPurchases;
	private static int _orderCount;
	private static final Map<String, String[]> _products = new HashMap<String, String[]>();
	/** Owned (bought, not consumed) purchases: purchase token -> {sku, purchase data JSON}. */
	private static final Map<String, String[]> _owned = new HashMap<String, String[]>();
	private static final List<String> _consumedTokens = new ArrayList<String>();
	private static Intent _lastPurchaseResult;

	private final Context _context;

	private InAppBillingStandIn(Context context) {
		_context = context;
	}

	/** The binder to hand to bindService's ServiceConnection. */
	public static InAppBillingStandIn newBinder(Context context) {
		return new InAppBillingStandIn(context.getApplicationContext());
	}

	/** Lets the next getBuyIntent go through (each call allows one more). */
	public static void allowNextPurchase() {
		synchronized (LOCK) {
			_allowedPurchases++;
		}
	}

	/** What getSkuDetails says of a SKU; unset SKUs are titled by their id and cost $0.99. */
	public static void setProduct(String sku, String title, String price, String description) {
		synchronized (LOCK) {
			_products.put(sku, new String[] { title, price, description });
		}
	}

	/**
	 * The Intent Google Play would hand to onActivityResult (with RESULT_OK) for the last purchase
	 * that went through, or null; taken once.
	 */
	public static Intent takeLastPurchaseResult() {
		synchronized (LOCK) {
			Intent result = _lastPurchaseResult;
			_lastPurchaseResult = null;
			return result;
		}
	}

	/** Tokens of the purchases consumed so far. */
	public static List<String> getConsumedPurchaseTokens() {
		synchronized (LOCK) {
			return new ArrayList<String>(_consumedTokens);
		}
	}

	public static void reset() {
		synchronized (LOCK) {
			_allowedPurchases = 0;
			_products.clear();
			_owned.clear();
			_consumedTokens.clear();
			_lastPurchaseResult = null;
		}
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle answer = new Bundle();
		ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (skus == null) {
			answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			return answer;
		}
		ArrayList<String> details = new ArrayList<String>();
		synchronized (LOCK) {
			for (String sku : skus) {
				String[] product = _products.get(sku);
				try {
					JSONObject json = new JSONObject();
					json.put("productId", sku);
					json.put("type", type);
					json.put("price", product != null ? product[1] : DEFAULT_PRICE);
					json.put("title", product != null ? product[0] : sku + " (" + appLabel() + ")");
					json.put("description", product != null ? product[2] : sku);
					details.add(json.toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		synchronized (LOCK) {
			if (_allowedPurchases <= 0) {
				// Google Play reports a cancel only in the purchase screen's result, and reports
				// an owned SKU whatever the allowance; here getBuyIntent answers cancel first,
				// without a BUY_INTENT.
				answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
				return answer;
			}
			for (String[] owned : _owned.values()) {
				if (owned[0].equals(sku)) {
					answer.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
					return answer;
				}
			}
			_allowedPurchases--;
			_orderCount++;
			String token = UUID.randomUUID().toString();
			String data;
			try {
				JSONObject json = new JSONObject();
				json.put("orderId", String.format("GPA.0000-0000-0000-%05d", _orderCount));
				json.put("packageName", packageName);
				json.put("productId", sku);
				json.put("purchaseTime", System.currentTimeMillis());
				json.put("purchaseState", 0);
				json.put("developerPayload", developerPayload);
				json.put("purchaseToken", token);
				data = json.toString();
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			_owned.put(token, new String[] { sku, data });

			Intent result = new Intent();
			result.putExtra("RESPONSE_CODE", RESULT_OK);
			result.putExtra("INAPP_PURCHASE_DATA", data);
			// Empty, where Google Play signs the purchase data with the app's key.
			result.putExtra("INAPP_DATA_SIGNATURE", "");
			_lastPurchaseResult = result;

			Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE");
			purchaseScreen.setPackage(PLAY_STORE_PACKAGE);
			purchaseScreen.putExtras(result);
			PendingIntent buyIntent = PendingIntent.getActivity(_context, _orderCount, purchaseScreen,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			answer.putInt("RESPONSE_CODE", RESULT_OK);
			answer.putParcelable("BUY_INTENT", buyIntent);
			return answer;
		}
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		synchronized (LOCK) {
			// Type and continuation token are ignored: all owned purchases come at once, with no
			// INAPP_CONTINUATION_TOKEN, where Google Play lists inapp and subs apart.
			for (String[] owned : _owned.values()) {
				skus.add(owned[0]);
				data.add(owned[1]);
				signatures.add("");
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		synchronized (LOCK) {
			if (purchaseToken == null || _owned.remove(purchaseToken) == null) {
				return RESULT_ITEM_NOT_OWNED;
			}
			_consumedTokens.add(purchaseToken);
			return RESULT_OK;
		}
	}

	private String appLabel() {
		CharSequence label = _context.getApplicationInfo().loadLabel(_context.getPackageManager());
		return label != null ? label.toString() : _context.getPackageName();
	}
}
