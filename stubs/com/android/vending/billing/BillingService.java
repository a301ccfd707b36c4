// Stand-in for Google Play in-app billing (the Play Store's billing service, absent here): BillingService.
// It always answers unpaid: a purchase request ends in RESULT_BILLING_UNAVAILABLE. Only a test's own call
// to setPurchased marks an item bought; a request for it then ends in RESULT_OK.
package com.android.vending.billing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class BillingService {

	public static final int RESULT_OK = 0;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;

	public interface PurchaseObserver {
		void onPurchaseResponse(String productId, int responseCode);
	}

	private static final Set<String> purchased = new HashSet<String>();

	/** For tests only: the Play account owns productId (or no longer does). */
	public static synchronized void setPurchased(String productId, boolean isPurchased) {
		if (isPurchased)
			purchased.add(productId);
		else
			purchased.remove(productId);
	}

	private static synchronized boolean isPurchased(String productId) {
		return purchased.contains(productId);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final PurchaseObserver observer;

	public BillingService(PurchaseObserver observer) {
		this.observer = observer;
	}

	/** Asks the Play Store to sell productId; the answer reaches the observer later, on the main thread. */
	public void requestPurchase(final String productId) {
		// Unlike the Play Store, no purchase flow runs here; only setPurchased decides the answer.
		final int responseCode = isPurchased(productId) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
		handler.post(new Runnable() {
			@Override
			public void run() {
				observer.onPurchaseResponse(productId, responseCode);
			}
		});
	}

}
