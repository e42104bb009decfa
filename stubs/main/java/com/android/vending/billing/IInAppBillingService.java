package com.android.vending.billing;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for Google Play's in-app billing service interface (the billing service is not in the
 * repository). Only the binder conversion the store uses; the work is done by util.IabHelper.
 */
public interface IInAppBillingService
{
	String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

	abstract class Stub
	{
		/** The service's local interface when the binder carries one, else null. */
		public static IInAppBillingService asInterface(IBinder obj)
		{
			IInterface iin = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
			// Remote binders give null, no proxy.
			return iin instanceof IInAppBillingService ? (IInAppBillingService) iin : null;
		}
	}
}
