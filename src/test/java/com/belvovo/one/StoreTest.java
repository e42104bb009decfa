/*
 * Tests purchases and product listing through UE3JavaStore.StoreSupport, here a UE3JavaGoogleStore
 * bound to an activity that is built but not created. BillingAccount decides what is paid, owned
 * or listed. Buy starts a purchase, answers the started purchase intent with RESULT_OK and returns
 * the one engine call that follows. Results reach the engine as strings in ShadowUE3JavaApp.calls.
 */
package com.belvovo.one;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.android.vending.billing.util.BillingAccount;
import com.android.vending.billing.util.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The store through UE3JavaStore.StoreSupport, with the billing stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest
{
	UE3JavaApp m_pApp;

	@Before
	public void SetUp()
	{
		// BillingAccount and the recorded calls are static, so each test starts from a reset.
		BillingAccount.reset();
		ShadowUE3JavaApp.calls.clear();
		m_pApp = Robolectric.buildActivity(UE3JavaApp.class).get();
		UE3JavaStore.StoreSupport = new UE3JavaGoogleStore();
		UE3JavaStore.StoreSupport.Init(m_pApp);
		// gem10 is consumable and pass is not.
		UE3JavaStore.StoreSupport.CreateStore("key", new String[] { "gem10", "pass" }, new boolean[] { true, false });
	}

	// The store's screen answers RESULT_OK; the app hands the result on to the store.
	String Buy(String szSku, boolean flagConsumable)
	{
		ShadowUE3JavaApp.calls.clear();
		UE3JavaStore.StoreSupport.RequestPurchase(szSku, flagConsumable);
		IntentForResult pStarted = shadowOf(m_pApp).getNextStartedActivityForResult();
		assertEquals(IabHelper.ACTION_PURCHASE, pStarted.intent.getAction());
		// The result carries no data, so the outcome depends only on what BillingAccount holds.
		shadowOf(m_pApp).receiveResult(pStarted.intent, Activity.RESULT_OK, null);
		assertEquals(1, ShadowUE3JavaApp.calls.size());
		return ShadowUE3JavaApp.calls.get(0);
	}

	@Test
	public void UnpaidPurchaseFails()
	{
		assertEquals("PurchaseComplete(false, gem10, )", Buy("gem10", true));
	}

	@Test
	public void PaidPurchasesComplete()
	{
		// With a null payload, the receipt's developerPayload comes out as USERNAME.gem10, which
		// the check below expects.
		BillingAccount.setPaid("gem10", "GPA.1000-1", null);
		String szCall = Buy("gem10", true);
		assertTrue(szCall, szCall.startsWith("PurchaseComplete(true, gem10:GPA.1000-1, {"));
		assertTrue(szCall, szCall.contains("\"developerPayload\":\"USERNAME.gem10\""));
		// The consumable's receipt is kept in preferences as sku:order id.
		assertEquals("gem10:GPA.1000-1", m_pApp.getSharedPreferences("VGameLocalData", Context.MODE_PRIVATE).getString("PurchaseCode", null));
		// consumed: a second purchase is unpaid again
		assertEquals("PurchaseComplete(false, gem10, )", Buy("gem10", true));

		BillingAccount.setPaid("pass", "GPA.1000-2", null);
		assertTrue(Buy("pass", false).startsWith("PurchaseComplete(true, pass:GPA.1000-2, {"));
		// not consumed, so the kept receipt is still the consumable's
		assertEquals("gem10:GPA.1000-1", m_pApp.getSharedPreferences("VGameLocalData", Context.MODE_PRIVATE).getString("PurchaseCode", null));
	}

	@Test
	public void PayloadMismatchFails()
	{
		// The payload is not USERNAME.gem10, so the purchase is refused although it is paid.
		BillingAccount.setPaid("gem10", "GPA.1000-3", "USERNAME.other");
		assertEquals("PurchaseComplete(false, gem10, )", Buy("gem10", true));
	}

	@Test
	public void ProductListAndSecondPage()
	{
		String[] szSkus = new String[22];
		boolean[] flagConsumable = new boolean[22];
		for (int i = 0; i < 22; i++)
		{
			szSkus[i] = "item" + i;
			// item1 is the only non-consumable, and its owned purchase produces no
			// PurchaseComplete among the four calls.
			flagConsumable[i] = i != 1;
		}
		BillingAccount.addProduct("item21", "Item 21", "last", "1,100");
		BillingAccount.addOwnedPurchase("item1", "GPA.1", "USERNAME.item1");
		BillingAccount.addOwnedPurchase("item21", "GPA.21", "USERNAME.item21");
		ShadowUE3JavaApp.calls.clear();
		UE3JavaStore.StoreSupport.CreateStore("key", szSkus, flagConsumable);
		// The four calls are the list of all 22 SKUs, two detail pages and one purchase report.
		assertEquals(4, ShadowUE3JavaApp.calls.size());
		assertTrue(ShadowUE3JavaApp.calls.get(0).startsWith("ProcessProductList(22, [item0, item1, "));
		// then the details the inventory holds: none of the first 20, item21 of the rest
		assertTrue(ShadowUE3JavaApp.calls.get(1).startsWith("ProcessProductList(0, "));
		assertEquals("ProcessProductList(1, [item21, null], [Item 21, null], [last, null], [1,100, null])", ShadowUE3JavaApp.calls.get(2));
		// only the unconsumed consumable of the second page (past 20) is consumed and reported
		assertTrue(ShadowUE3JavaApp.calls.get(3).startsWith("PurchaseComplete(true, item21:GPA.21, "));
	}
}
