/*
 * Connects the game to Google Play in-app billing. Init binds the billing service, and CreateStore
 * starts an IabHelper whose setup callback marks the store connected and loads product details.
 * RequestPurchase launches a purchase flow whose result comes back through OnAppActivityResult.
 * Product details are queried in two chained batches, the first 20 IDs and then the rest; each
 * batch is reported to the game and then any owned consumables in it are consumed. Results reach
 * the game as a "sku:orderId" code plus a payload holding the signature and the receipt, and
 * onDestroy disposes the helper and unbinds the service.
 */
package com.belvovo.one;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UE3JavaGoogleStore extends UE3JavaStore
{
	private static final boolean UseTestSku = false;

	private IabHelper mBillingHelper;
	/**
	 * These request codes tag a purchase flow by whether the item will be consumed, and
	 * RequestPurchase passes the chosen one to launchPurchaseFlow.
	 */
	final static int RC_CONSUMABLE = 10001;
	final static int RC_NONCONSUMABLE = 10002;

	public IInAppBillingService mService; //In app billing service

	final String TestSku = "android.test.purchased";

	private String ActualRequestedSku = "";

	/**
	 * Set only when IabHelper setup succeeds. While it is false RequestPurchase fails at once, and
	 * onDestroy disposes the helper only when it is true.
	 */
	private boolean mIsConnected = false;

	@Override
	public void Init(UE3JavaApp InActivity)
	{
		Logger.LogOut("UE3JavaGoogleStore Init");
		super.Init(InActivity);

		// Binds explicitly to the Play Store package, and mServiceConn stores the resulting binder
		// in mService. The IabHelper is created separately, later, in CreateStore.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");

		//**** Service connection
		InActivity.getApplicationContext().bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	@Override
	public boolean CanMakePurchases()
	{
		// Always true here; whether billing is really usable is checked only in RequestPurchase,
		// through mIsConnected.
		return true;
	}

	@Override
	public void CreateStore(String ProductKey,String[] ProductIDs,boolean[] bConsumable)
	{
		Logger.LogOut("UE3JavaGoogleStore CreateStore productkey:" + ProductKey);

		IabHelper.OnIabSetupFinishedListener SetupCompleteCallback = new IabHelper.OnIabSetupFinishedListener()
		{
			@Override
			public void onIabSetupFinished(IabResult result)
			{
				Logger.LogOut("Problem setting up In-app Billing: " + result);
				// Hooray, IAB is fully set up!
				if (result.isSuccess())
				{
					Logger.LogOut("Successfully connected to the In-App Billing service!");
					mIsConnected = true;
					// Product details are requested only after setup succeeds, so when setup fails
					// the game gets no product list at all.
					UpdateProductList(ProductIDs, bConsumable);
				}
			}
		};

		// Any previous helper is replaced, and ProductKey is handed to the helper as its base64
		// public key.
		mBillingHelper = new IabHelper(mGameActivity, ProductKey);
		mBillingHelper.startSetup(SetupCompleteCallback);

	}

	private String GetPurchasePayload(Purchase purchase)
	{
		// Wraps the purchase as {"digest":"<signature>","Json":<receipt>}, inserting the receipt
		// unquoted so that it nests as an object. The game receives this string as the purchase
		// payload.
		return "{\n\t\"digest\" : \""+purchase.getSignature() + "\",\n\t\"Json\" : "+purchase.getOriginalJson() + "\n}";
	}

	private String GetOrderID(Purchase purchase)
	{
		String szData = purchase.getOriginalJson();
		String szOrderID = "";
		try
		{
			JSONObject obj = new JSONObject(szData);
			// If the receipt is not valid JSON or has no orderId, an empty string is returned, so
			// the product code ends in a bare colon, for example "coins_10:".
			szOrderID = obj.getString("orderId");
		}
		catch (JSONException e)
		{
		}
		return szOrderID;
	}

	/** Starts the purchase flow for a product and verifies the returned developer payload. */
	@Override
	public void RequestPurchase(final String Product, final boolean bConsume)
	{
		// The request code separates only consumable flows from non-consumable ones; which path
		// the result takes is decided by bConsume in the callback.
		int RequestCode;
		if (bConsume)
		{
			RequestCode = RC_CONSUMABLE;
		}
		else
		{
			RequestCode = RC_NONCONSUMABLE;
		}

		// This payload is attached to the flow and compared when the result arrives, and a
		// mismatch reaches the game as a failure.
		final String DevPayload = GeneratePayload(Product);

		IabHelper.OnIabPurchaseFinishedListener PurchaseFinishedCallback = new IabHelper.OnIabPurchaseFinishedListener()
		{
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase)
			{
				if (result.isFailure())
				{
					Logger.LogOut("Error purchasing: " + result);

					mGameActivity.NativeCallback_PurchaseComplete(false,Product,"");
					Logger.LogOut("After call to NativeCallback_PurchaseComplete.");
				}
				else if (DevPayload.equals(purchase.getDeveloperPayload()))
				{
					// A consumable is not reported here; the game hears of it from
					// mConsumeFinishedCallback once the consume call finishes.
					if (bConsume)
					{
						Logger.LogOut("INFO: Purchase Success. Requesting Item be consumed.");
						mBillingHelper.consumeAsync(purchase, mConsumeFinishedCallback);
					}
					else
					{
						Logger.LogOut("INFO: Purchase Successful!");
						String Payload = GetPurchasePayload(purchase);

						String szProductCode = purchase.getSku();
						String szOrderID = GetOrderID(purchase);

						// For sku coins_10 with orderId 123 the code becomes coins_10:123.
						szProductCode += ":" + szOrderID;

						mGameActivity.NativeCallback_PurchaseComplete(true,szProductCode,Payload);
					}
				}
				else
				{
					Logger.LogOut("ERROR: Developer payload returned incorrect!*****");
					Logger.LogOut("Expected DevPayload: " + DevPayload);
					Logger.LogOut("Received DevPayload: " + purchase.getDeveloperPayload());

					// On a payload mismatch the purchase's own SKU is reported, while a failed
					// flow or a missing connection reports the requested Product.
					mGameActivity.NativeCallback_PurchaseComplete(false,purchase.getSku(),"");
				}
			}
		};

		// Without completed setup the request fails immediately and reports failure for the
		// requested product.
		if (mIsConnected)
		{
			Logger.LogOut("Requesting purchase of item " + Product);
			mBillingHelper.launchPurchaseFlow(mGameActivity, Product, RequestCode, PurchaseFinishedCallback, DevPayload);
		}
		else
		{
			Logger.LogOut("No connection to In App Service. Cannot complete UE3JavaIabPurchase request!");
			mGameActivity.NativeCallback_PurchaseComplete( false, Product, "" );
		}
	}

	//only can call this function after pass CreateStoreState
	private void UpdateProductList(String[] ProductIDs, boolean[] bConsumable)
	{
		//Send the product list with empty details right away so the loading screen
		//is not blocked while the store query is running.
		String[] emptyNames = new String[ProductIDs.length];
		// Each product ID gets one empty string per field, not null, before the first native call.
		String[] emptyDescriptions = new String[ProductIDs.length];
		String[] emptyPrices = new String[ProductIDs.length];
		for (int n = 0; n < ProductIDs.length; n++)
		{
			emptyNames[n] = "";
			emptyDescriptions[n] = "";
			emptyPrices[n] = "";
		}
		// The game first receives every ID with empty details. Each batch query below then sends
		// another list holding only the IDs that the store returned details for.
		mGameActivity.NativeCallback_ProcessProductList(ProductIDs.length, ProductIDs, emptyNames, emptyDescriptions, emptyPrices);

		List<String> firstSkuList = new ArrayList<String>();
		List<String> remainingSkuList = new ArrayList<String>();

		// With 25 IDs, indices 0-19 go to firstSkuList and 20-24 to remainingSkuList; with 20 or
		// fewer, the second list is empty.
		for (int i = 0; i < 20 && i < ProductIDs.length; i++)
		{
			firstSkuList.add(ProductIDs[i]);
		}

		for (int i = 20; i < ProductIDs.length; i++)
		{
			remainingSkuList.add(ProductIDs[i]);
		}

		// Declared before the first callback because that callback chains to it, so it runs only
		// after the first batch query succeeds.
		final IabHelper.QueryInventoryFinishedListener RemainingInventoryQueryCallback = new IabHelper.QueryInventoryFinishedListener()
		{
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv)
			{
				if (result.isFailure())
				{
					Logger.LogOut("ERROR: Failed to build list of purchasable products!");
					Logger.LogOut("Message:" + result.getMessage());
				}
				else
				{
					// Arrays are sized for every requested SKU, but only the first ProductNum
					// slots get filled; the native call receives ProductNum as the count, and the
					// trailing slots stay null.
					String[] ids = new String[remainingSkuList.size()];
					String[] names = new String[remainingSkuList.size()];
					String[] descriptions = new String[remainingSkuList.size()];
					String[] prices = new String[remainingSkuList.size()];
					int ProductNum = 0;

					Logger.LogOut("INFO: Product inventory received from store:");

					for (int i = 0; i<remainingSkuList.size(); i++)
					{
						String sku = remainingSkuList.get(i);
						// SKUs without store details are skipped, so ids is compacted: if the 2nd
						// of 3 is unknown, ids holds the 1st and 3rd and ProductNum is 2.
						if (inv.hasDetails(sku))
						{
							ids[ProductNum] = sku;
							names[ProductNum] = inv.getSkuDetails(sku).getTitle();
							descriptions[ProductNum] = inv.getSkuDetails(sku).getDescription();
							prices[ProductNum] = inv.getSkuDetails(sku).getPrice();

							Logger.LogOut("***********Product: " + ids[ProductNum] + ", Name: " + names[ProductNum] + ", Cost: " + prices[ProductNum]);
							ProductNum++;
						}
					}

					mGameActivity.NativeCallback_ProcessProductList(ProductNum, ids, names, descriptions, prices);

					// Check for consumable purchases that have yet to be consumed (i.e. items in-transit)
					for (int i = 0; i<remainingSkuList.size(); i++)
					{
						// Index i here matches ProductIDs[i + 20], hence the offset into
						// bConsumable, which must be at least as long as ProductIDs.
						String sku = remainingSkuList.get(i);
						// this list starts at the 21st product
						if (bConsumable[i + 20] && inv.hasPurchase(sku))
						{
							Logger.LogOut("Found unconsumed consumable. Attempting to consume: " + sku);
							// An owned consumable found in the inventory is consumed now, and the
							// game learns of it through mConsumeFinishedCallback just as for a new
							// purchase.
							mBillingHelper.consumeAsync(inv.getPurchase(sku), mConsumeFinishedCallback);
						}
					}
				}
			}
		};

		final IabHelper.QueryInventoryFinishedListener FirstInventoryQueryCallback = new IabHelper.QueryInventoryFinishedListener()
		{
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv)
			{
				// If this first batch fails, the second batch is never queried, because the
				// chained query sits only in the success branch.
				if (result.isFailure())
				{
					Logger.LogOut("ERROR: Failed to build list of purchasable products!");
					Logger.LogOut("Message:" + result.getMessage());
				}
				else
				{
					String[] ids = new String[firstSkuList.size()];
					String[] names = new String[firstSkuList.size()];
					String[] descriptions = new String[firstSkuList.size()];
					String[] prices = new String[firstSkuList.size()];
					int ProductNum = 0;

					Logger.LogOut("INFO: Product inventory received from store:");

					for (int i = 0; i<firstSkuList.size(); i++)
					{
						String sku = firstSkuList.get(i);
						if (inv.hasDetails(sku))
						{
							ids[ProductNum] = sku;
							names[ProductNum] = inv.getSkuDetails(sku).getTitle();
							descriptions[ProductNum] = inv.getSkuDetails(sku).getDescription();
							prices[ProductNum] = inv.getSkuDetails(sku).getPrice();

							Logger.LogOut("***********Product: " + ids[ProductNum] + ", Name: " + names[ProductNum] + ", Cost: " + prices[ProductNum]);
							ProductNum++;
						}
					}

					mGameActivity.NativeCallback_ProcessProductList(ProductNum, ids, names, descriptions, prices);

					// Check for consumable purchases that have yet to be consumed (i.e. items in-transit)
					for (int i = 0; i<firstSkuList.size(); i++)
					{
						String sku = firstSkuList.get(i);
						if (bConsumable[i] && inv.hasPurchase(sku))
						{
							Logger.LogOut("Found unconsumed consumable. Attempting to consume: " + sku);
							mBillingHelper.consumeAsync(inv.getPurchase(sku), mConsumeFinishedCallback);
						}
					}

					// Query the remaining products beyond the first 20
					mBillingHelper.queryInventoryAsync(true, remainingSkuList, RemainingInventoryQueryCallback);
				}
			}
		};

		// Only the first batch starts here, and the second starts from
		// FirstInventoryQueryCallback, so the two queries never overlap. The true argument asks
		// for SKU details as well as owned purchases.
		mBillingHelper.queryInventoryAsync(true, firstSkuList, FirstInventoryQueryCallback);
	}

	private String GeneratePayload(String Product)
	{
		// A constant prefix joined with the product ID, so coins_10 gives USERNAME.coins_10 and
		// the same product always yields the same payload.
		String userName = "USERNAME";
		String payload = userName + "." + Product;

		Logger.LogOut("Generated Payload: " + payload);
		return payload;
	}

	@Override
	public void OnAppActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Forwarded only once CreateStore has created the helper; this is how IabHelper delivers
		// the purchase flow result to PurchaseFinishedCallback.
		if (mBillingHelper != null)
		{
			mBillingHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy()
	{
		// Disposed only if setup succeeded; a helper whose setup failed is left in place.
		if (mIsConnected && mBillingHelper != null)
		{
			mBillingHelper.dispose();
			mBillingHelper = null;
			mIsConnected = false;
		}

		// mServiceConn is assigned at construction, so unbind always runs, and unbindService
		// throws if Init never bound this connection.
		if (mServiceConn != null)
		{
			mGameActivity.getApplicationContext().unbindService(mServiceConn);
		}
	}

	/**
	 * Every consume outcome is reported to the game as a successful purchase with the same
	 * sku:orderId code and payload; only a successful consume also calls OnSavePurchaceData.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedCallback = new IabHelper.OnConsumeFinishedListener()
	{
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			if (result.isSuccess())
			{
				Logger.LogOut("INFO: Consume request success. Item available for purchase again.");
				Logger.LogOut("purchase:" + purchase.toString());
				Logger.LogOut("Receipt:" + purchase.getOriginalJson());
				
				String Payload = GetPurchasePayload(purchase);
				String szProductCode = purchase.getSku();
				String szOrderID = GetOrderID(purchase);
				
				szProductCode += ":" + szOrderID;

				mGameActivity.NativeCallback_PurchaseComplete(true,szProductCode,Payload);
				mGameActivity.OnSavePurchaceData(szProductCode,Payload);
				Logger.LogOut("Payload:" + Payload);
			}
			else
			{
				//Note: Failure here is not critical, will automatically attempt again on inventory purchase refresh.
				Logger.LogOut("ERROR: Could not successfully consume item. Will attempt again on next inventory update.");

				String Payload = GetPurchasePayload(purchase);
				String szProductCode = purchase.getSku();
				String szOrderID = GetOrderID(purchase);

				szProductCode += ":" + szOrderID;

				mGameActivity.NativeCallback_PurchaseComplete(true,szProductCode,Payload);
			}
		}
	};

	/**
	 * Only stores or clears the raw billing binder in mService; no purchase path in this class
	 * reads mService.
	 */
	ServiceConnection mServiceConn = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			mService = IInAppBillingService.Stub.asInterface(service);
			Logger.LogOut("onServiceConnected");
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			mService = null;
			Logger.LogOut("onServiceDisconnected");
		}

	};
}
