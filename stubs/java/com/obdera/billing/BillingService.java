package com.obdera.billing;

import android.util.Log;

/**
 * Stand-in for the payment (billing) service, which cannot be had: every payment answers unpaid.
 * Only a test's own call to setPaid changes the answer.
 */
public class BillingService {
	private static boolean paid;

	public static void setPaid(boolean value) {
		paid = value;
	}

	/**
	 * Pays an order; true when it was paid.
	 */
	public static boolean pay(String order, String amount) {
		Log.i("BillingService", "pay " + order + " " + amount + ": " + (paid ? "paid" : "unpaid"));
		return paid;
	}
}
