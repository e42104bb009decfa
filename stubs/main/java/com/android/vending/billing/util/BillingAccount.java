package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Play side of billing (not in the repository): the account's products and
 * owned purchases, filled only by tests. Every purchase flow ends unpaid unless setPaid was called
 * for that product; each setPaid pays one purchase.
 */
public final class BillingAccount
{
	static final Inventory inventory = new Inventory();
	static final Map<String, String[]> paid = new HashMap<String, String[]>();

	public static synchronized void reset()
	{
		inventory.mSkuMap.clear();
		inventory.mPurchaseMap.clear();
		paid.clear();
	}

	public static synchronized void addProduct(String sku, String title, String description, String price)
	{
		inventory.mSkuMap.put(sku, new SkuDetails(sku, title, description, price));
	}

	/** An owned purchase not yet consumed, as left by an earlier run. */
	public static synchronized void addOwnedPurchase(String sku, String orderId, String developerPayload)
	{
		inventory.mPurchaseMap.put(sku, newPurchase(sku, orderId, developerPayload));
	}

	/**
	 * The next purchase flow of sku is paid with this order id; developerPayload null keeps the payload
	 * the flow was launched with, any other value is what the store answers instead.
	 */
	public static synchronized void setPaid(String sku, String orderId, String developerPayload)
	{
		paid.put(sku, new String[] { orderId, developerPayload });
	}

	static Purchase newPurchase(String sku, String orderId, String developerPayload)
	{
		try
		{
			JSONObject o = new JSONObject().put("orderId", orderId).put("productId", sku).put("purchaseState", 0)
				.put("purchaseTime", System.currentTimeMillis()).put("developerPayload", developerPayload)
				.put("purchaseToken", "token." + orderId);
			return new Purchase(o.toString(), "");
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException(e);
		}
	}
}
