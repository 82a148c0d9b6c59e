package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for outside code: the pay class of a third-party payment SDK, which is not part of
 * this project. It opens no payment UI and charges nothing; pay always answers that the order was
 * NOT paid, in the provider's result format
 * {@code resultStatus={...};memo={...};result={...}}.
 */
public class PayTask {
	/** The provider's status code for a failed payment. */
	private static final String NOT_PAID_RESULT = "resultStatus={4000};memo={payment SDK not available};result={}";

	private static volatile String testResult = null;

	public PayTask(Activity activity) {
	}

	/**
	 * Returns the not-paid result, or the result set with setTestResult.
	 */
	public String pay(String orderInfo) {
		// Returns at once; the real call blocks during payment.
		String result = testResult;
		return result != null ? result : NOT_PAID_RESULT;
	}

	/**
	 * For tests only: makes pay return the given result string; null restores the not-paid
	 * answer.
	 */
	public static void setTestResult(String result) {
		testResult = result;
	}
}
