package com.android.vending.billing.util;

/**
 * Stand-in for a product's store details (Google Play billing is not in the repository); made by
 * BillingAccount.addProduct.
 */
public class SkuDetails
{
	String mSku, mTitle, mDescription, mPrice;

	SkuDetails(String sku, String title, String description, String price)
	{
		mSku = sku;
		mTitle = title;
		mDescription = description;
		mPrice = price;
	}

	public String getTitle() { return mTitle; }
	public String getDescription() { return mDescription; }
	public String getPrice() { return mPrice; }
}
