/*
 * Answers every listener at once on the calling thread from BillingAccount's data, where the real
 * helper works through the billing service, partly on background threads.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google Play's in-app billing helper (the billing service is not in the repository).
 * Setup succeeds; queries answer the BillingAccount inventory; a purchase flow starts the store's
 * screen for a result and its outcome reaches the listener through handleActivityResult: unpaid (a
 * failure) unless BillingAccount.setPaid was called for the product. Consuming succeeds.
 */
public class IabHelper
{
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

	Context mContext;
	int mRequestCode;
	String mPurchasingSku, mPayload;
	OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * The public key is ignored here; the real helper verifies purchase signatures with it.
	 */
	public IabHelper(Context ctx, String base64PublicKey)
	{
		mContext = ctx;
	}

	public void startSetup(OnIabSetupFinishedListener listener)
	{
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	/**
	 * Both query arguments are ignored and the whole inventory comes back at once.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, java.util.List<String> moreSkus, QueryInventoryFinishedListener listener)
	{
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), BillingAccount.inventory);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		mRequestCode = requestCode;
		mPurchasingSku = sku;
		mPayload = extraData;
		mPurchaseListener = listener;
		act.startActivityForResult(new Intent(ACTION_PURCHASE).setPackage("com.android.vending").putExtra("sku", sku)
			.putExtra("developerPayload", extraData), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		String[] payment;
		synchronized (BillingAccount.class)
		{
			payment = resultCode == Activity.RESULT_OK ? BillingAccount.paid.remove(mPurchasingSku) : null;
		}
		if (resultCode != Activity.RESULT_OK)
			listener.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null);
		else if (payment == null)
			listener.onIabPurchaseFinished(new IabResult(1, "Not paid: " + mPurchasingSku), null);
		else
		{
			Purchase purchase = BillingAccount.newPurchase(mPurchasingSku, payment[0], payment[1] != null ? payment[1] : mPayload);
			synchronized (BillingAccount.class)
			{
				BillingAccount.inventory.mPurchaseMap.put(mPurchasingSku, purchase);
			}
			listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
		}
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
	{
		synchronized (BillingAccount.class)
		{
			BillingAccount.inventory.mPurchaseMap.remove(purchase.getSku());
		}
		listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
	}

	public void dispose()
	{
		mPurchaseListener = null;
	}
}
