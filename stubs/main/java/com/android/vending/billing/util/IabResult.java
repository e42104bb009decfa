package com.android.vending.billing.util;

/**
 * Stand-in for the billing helper's result (Google Play billing is not in the repository):
 * response 0 is success.
 */
public class IabResult
{
	int mResponse;
	String mMessage;

	IabResult(int response, String message)
	{
		mResponse = response;
		mMessage = message;
	}

	public String getMessage() { return mMessage; }
	public boolean isSuccess() { return mResponse == 0; }
	public boolean isFailure() { return !isSuccess(); }
	public String toString() { return "IabResult: " + mMessage + " (response: " + mResponse + ")"; }
}
