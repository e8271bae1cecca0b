/*
 * Runs a single purchase from start to end. On creation it reads the product id from the launching
 * intent and asks the billing helper to start Play's buy flow under a fixed request code. Play's
 * reply comes back through onActivityResult into the helper, which then calls the listener. The
 * listener reports success or failure to PurchasingManager's delegates, clears its PurchaseSending
 * flag and finishes the activity, so each activity serves exactly one purchase.
 */
package com.dordelix.purchasing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dordelix.purchasing.util.IabHelper;
import com.dordelix.purchasing.util.IabResult;
import com.dordelix.purchasing.util.Purchase;

// Runs one purchase flow for PurchasingManager.purchaseProduct and answers through its native delegates.
public class PurchaseActivity extends Activity {
	/**
	 * The helper stores this code and handleActivityResult matches it; results with any other code
	 * go to the default Activity handling.
	 */
	private static final int PURCHASE_REQUEST_CODE = 10001;
	private String _ProductIdentifier;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_ProductIdentifier = getIntent().getStringExtra("productIdentifier");
		PurchasingManager.getInstance().getBillingHelper().launchPurchaseFlow(this, _ProductIdentifier, PURCHASE_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase)
			{
				if (result.isSuccess()) {
					PurchasingManager.InvokeTransactionPurchasedDelegate(purchase.getSku(), purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature());
				} else {
					// Failure reports the requested id rather than reading the purchase, because
					// the helper passes a null purchase on every failure path.
					PurchasingManager.InvokeTransactionFailedDelegate(_ProductIdentifier, result.getMessage(), result.getResponse());
				}
				// Cleared on both outcomes before finishing, so a later purchaseProduct is not
				// blocked by a flag left set.
				PurchasingManager.getInstance().PurchaseSending = false;
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Play's purchase screen answers here.
		if (!PurchasingManager.getInstance().getBillingHelper().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
