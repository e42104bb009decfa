/*
 * Abstract base for an in-app store: a subclass implements store creation, purchase requests,
 * activity-result handling and teardown, Init hands it the game activity, and the static
 * StoreSupport field holds one shared instance.
 */
package com.belvovo.one;

import android.content.Intent;

public abstract class UE3JavaStore
{
	public static UE3JavaStore StoreSupport;
	
	// Activity causing the AppStore
	protected UE3JavaApp mGameActivity = null;
	
	public void Init( UE3JavaApp InActivity )
	{
		mGameActivity = InActivity;
	}
	
	public abstract void CreateStore( String PublicKey, String [] ConsumableProducts, boolean[] NonConsumables );
	public abstract boolean CanMakePurchases();
	public abstract void RequestPurchase(String SKU, boolean flagConsumable);
	public abstract void OnAppActivityResult(int requestCode, int resultCode, Intent data);
	public abstract void onDestroy();
}
