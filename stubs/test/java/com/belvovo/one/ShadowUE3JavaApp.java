package com.belvovo.one;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the engine library UnrealEngine3 (not in the repository): a Robolectric shadow of
 * UE3JavaApp that skips the library load and records and prints what the engine would receive
 * through the five native callbacks.
 */
@Implements(UE3JavaApp.class)
public class ShadowUE3JavaApp extends ShadowActivity
{
	/** Each native call as text, e.g. "PurchaseComplete(true, sku:order, payload)". */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Empty on purpose: Robolectric runs this in place of UE3JavaApp's static initializer, so none
	 * of that initializer runs under these tests.
	 */
	@Implementation
	protected static void __staticInitializer__()
	{
	}

	private static void Record(String szCall)
	{
		calls.add(szCall);
		System.out.println("[engine] " + szCall);
	}

	@Implementation
	protected void NativeCallback_PurchaseComplete(boolean bSuccess, String szProductCode, String szReceipt)
	{
		Record("PurchaseComplete(" + bSuccess + ", " + szProductCode + ", " + szReceipt + ")");
	}

	@Implementation
	protected void NativeCallback_ProcessProductList(int nCount, String[] szIDs, String[] szNames, String[] szDescriptions, String[] szPrices)
	{
		Record("ProcessProductList(" + nCount + ", " + Arrays.toString(szIDs) + ", " + Arrays.toString(szNames) + ", "
			+ Arrays.toString(szDescriptions) + ", " + Arrays.toString(szPrices) + ")");
	}

	@Implementation
	protected static void NativeCallback_ProcessHttpResponse(int nStatusCode, String[] szHeaderNames, String[] szHeaderValues, byte[] Content, int nRequestNumber)
	{
		Record("ProcessHttpResponse(" + nStatusCode + ", " + Arrays.toString(szHeaderNames) + ", " + Arrays.toString(szHeaderValues) + ", "
			+ (Content == null ? "null" : "byte[" + Content.length + "] md5 " + ApplicationInformation.md5Java(Content)) + ", " + nRequestNumber + ")");
	}

	@Implementation
	protected void NativeCallback_SendMessageResult(int nResultCode, int nRequestNumber)
	{
		Record("SendMessageResult(" + nResultCode + ", " + nRequestNumber + ")");
	}

	@Implementation
	protected void NativeCallback_KeyBoardText(String szText, boolean bBackKey)
	{
		Record("KeyBoardText(" + szText + ", " + bBackKey + ")");
	}
}
