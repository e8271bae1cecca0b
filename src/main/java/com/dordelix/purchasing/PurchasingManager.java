package com.dordelix.purchasing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dordelix.purchasing.util.IabHelper;
import com.dordelix.purchasing.util.IabResult;
import com.dordelix.purchasing.util.Inventory;
import com.dordelix.purchasing.util.Purchase;
import com.dordelix.purchasing.util.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;

public class PurchasingManager {
	public class MarketProduct {
		public String ProductIdentifier;
		public String LocalizedTitle;
		public String LocalizedDescription;
		public String LocalizedPrice;
		/**
		 * Filled from getPriceAmountMicros, so 1.99 is stored as 1990000.
		 */
		public float Price;
		public String PriceLocale;
	};

	
	private static PurchasingManager _Instance = null;
	
	/**
	 * Set when a purchase activity is launched and never cleared in this class.
	 */
	public boolean PurchaseSending = false;
	
	// Private fields.
	private IabHelper _BillingHelper = null;
	private Activity _Activity = null;
	private boolean _Logging = true;
	private String[] _ConsumableProductIdentifiers = null;
	private String[] _NonconsumableProductIdentifiers = null;
	
	// Native methods.
	public static native void InvokeInitializationSucceeded();
	public static native void InvokeInitializationFailed(String arg1);
	public static native void InvokeProductReceived(MarketProduct[] arg1);
	public static native void InvokeProductFailed();
	public static native void InvokeTransactionFailedDelegate(String arg1, String arg2, int arg3);
	public static native void InvokeTransactionPurchasedDelegate(String arg1, String arg2, String arg3, String arg4);
	public static native void InvokeTransactionRestoredDelegate(String arg1, String arg2, String arg3, String arg4);

	
	// Load native library.
	static {
		try {
			// A failed load exits the process, since every Invoke method depends on this library.
			System.loadLibrary("Purchasing");
		} catch (UnsatisfiedLinkError e) {
			System.err.println("Native code library [Purchasing] failed to load." + e);
			System.exit(1);
		}
	}

	// Constructor.
	protected PurchasingManager() {
	}
	
	/**
	 * Lazily creates one shared instance with no synchronization, so call it from one thread.
	 */
	public static PurchasingManager getInstance()
		{
		// Create instance if necessary.
			if (_Instance == null) {
				_Instance = new PurchasingManager();
			}

			return _Instance;
		}

		// Initialization methods.
		public void setupBilling(Activity activity, String base64EncodedPublicKey, boolean logging)
		{
			// Record activity and logging preference.
			_Activity = activity;
			// Every other billing method needs this to have run, because it sets the activity and
			// the helper.
			_Logging = logging;

			// Create helper.
			_BillingHelper = new IabHelper(activity, base64EncodedPublicKey);

			// Initialize helper.
			_BillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result)
				{
					// Either outcome is forwarded to native code, and a failure carries the
					// helper's message.
					if (result.isSuccess()) {
						InvokeInitializationSucceeded();
					} else {
						InvokeInitializationFailed(result.getMessage());
					}
				}
			});
		}

		public void closeBilling()
		{
			// Dispose helper.
			if (_BillingHelper != null) {
				_BillingHelper.dispose();
			}
			// Cleared even when already null, so repeated calls are harmless; later billing calls
			// need setupBilling again.
			_BillingHelper = null;
		}

		// Product request.
		public void requestProducts(final String[] consumableProductIdentifiers, String[] nonconsumableProductIdentifiers)
		{
			// Store the product identifiers for later consume and restore requests.
			_ConsumableProductIdentifiers = consumableProductIdentifiers;
			// Both arrays must be non-null, because consumeProduct and restorePurchases read these
			// later.
			_NonconsumableProductIdentifiers = nonconsumableProductIdentifiers;

			// Merge product identifiers from parameters.
			final String[] allProductIdentifiers = Arrays.copyOf(consumableProductIdentifiers, consumableProductIdentifiers.length + nonconsumableProductIdentifiers.length);
			// Consumables come first, then nonconsumables: 2 and 3 identifiers give 5 slots, with
			// nonconsumables at 2 to 4.
			System.arraycopy(nonconsumableProductIdentifiers, 0, allProductIdentifiers, consumableProductIdentifiers.length, nonconsumableProductIdentifiers.length);			

			// Start an inventory query.
			_Activity.runOnUiThread(new Runnable() {
				public void run()
				{
					// true asks for SKU details as well as owned purchases, which the titles and
					// prices need.
					_BillingHelper
							.queryInventoryAsync(true, new ArrayList<String>(Arrays.asList(allProductIdentifiers)),
									new IabHelper.QueryInventoryFinishedListener() {
										public void onQueryInventoryFinished(IabResult result, Inventory inventory)
										{
											// Check results.
											if (result.isFailure()) {
												// Fail to indicate total failure.
												InvokeProductFailed();
												logMessage("Query inventory failed with error [" + result.getMessage() + "].");
											} else {
												// Collect product objects.
												MarketProduct[] products = new MarketProduct[allProductIdentifiers.length];
												// products[i] matches allProductIdentifiers[i], so
												// the order follows the merged array.
												for (int i = 0; i < allProductIdentifiers.length; i++) {
													SkuDetails skuDetails = inventory.getSkuDetails(allProductIdentifiers[i]);

													if (skuDetails != null) {
														products[i] = new MarketProduct();
														products[i].ProductIdentifier = allProductIdentifiers[i];
														products[i].LocalizedTitle = skuDetails.getTitle();
														products[i].LocalizedDescription = skuDetails.getDescription();
														products[i].LocalizedPrice = skuDetails.getPrice();
														products[i].Price = skuDetails.getPriceAmountMicros();
														products[i].PriceLocale = skuDetails.getPriceCurrencyCode();
													} else {
														// If any product is missing, fail rather than sending an array
														// with null entries.
														InvokeProductFailed();
														logMessage("Query inventory failed for identifier [" + allProductIdentifiers[i] + "].");
														// Returning here skips both the product notification
														// and the owned-consumable pass.
														return;
													}
												}

												// Notify the caller.
												InvokeProductReceived(products);
												
												// Notify the caller that these purchases are still available for consumption.
												for (int i = 0; i < consumableProductIdentifiers.length; i++) {
													// Runs only after the product list was delivered,
													// and each owned consumable fires the purchased
													// delegate again.
													Purchase purchase = inventory.getPurchase(consumableProductIdentifiers[i]);
													if (purchase != null) {
														// Fire the notification.
														InvokeTransactionPurchasedDelegate(
															purchase.getSku(),
															purchase.getOrderId(),
															purchase.getOriginalJson(),
															purchase.getSignature());
													}
												}
											}
										}
									});
				}
			});
		}
		
		// Purchase method.
		public void purchaseProduct(String productIdentifier)
		{
			// Set before launch; the purchase runs in PurchaseActivity from Unity's current
			// activity, not the one from setupBilling.
			PurchaseSending = true;
			// Start the purchase activity.
			Intent myIntent = new Intent(UnityPlayer.currentActivity, PurchaseActivity.class);
			myIntent.putExtra("productIdentifier", productIdentifier);
			UnityPlayer.currentActivity.startActivity(myIntent);
			
		}

		// Consume product method. Only consumes consumable products.
		public void consumeProduct(final String productIdentifier)
		{
			_Activity.runOnUiThread(new Runnable() {
				public void run()
				{
					// Determine whether this is a consumable or nonconsumable product.
					boolean consumable = true;
					// Requires requestProducts first; any identifier not listed as nonconsumable,
					// even an unknown one, is treated as consumable.
					for (int i = 0; i < _NonconsumableProductIdentifiers.length; i++) {
						if (_NonconsumableProductIdentifiers[i].equals(productIdentifier)) {
							consumable = false;
							break;
						}
					}

					// Consume product.
					if (consumable == true) {
						// The product must be consumed to appear in the inventory again.
						_BillingHelper.queryInventoryAsync(false, new IabHelper.QueryInventoryFinishedListener() {
							public void onQueryInventoryFinished(IabResult result, Inventory inventory)
							{
								// Check results.
								if (result.isFailure()) {
									// Just log the message, there is nothing we can do in this case.
									logMessage("Consume product failed with error [" + result.getMessage() + "].");
								} else {
									// Consume the product.
									_BillingHelper.consumeAsync(inventory.getPurchase(productIdentifier), new IabHelper.OnConsumeFinishedListener() {
										public void onConsumeFinished(Purchase purchase, IabResult result)
										{
											// Check results.
											if (result.isFailure()) {
												// Just log the message, there is nothing we can do in this case.
												logMessage("Consume product failed with error [" + result.getMessage() + "].");
											} else {
												logMessage("Consume product succeeded for identifier [" + productIdentifier + "].");
											}
										}
									});
								}
							}
						});
					} else {
						// Not supported for nonconsumable products.
						logMessage("Consume product not required for non-consumable identifier [" + productIdentifier + "].");
					}
				}
			});
		}

		// Restore purchases method.
		public void restorePurchases()
		{
			// Issue the same query and notify with purchased products.
			_Activity.runOnUiThread(new Runnable() {
				public void run()
				{
					// false skips SKU details, since only owned purchases are needed.
					_BillingHelper.queryInventoryAsync(false, new IabHelper.QueryInventoryFinishedListener() {
						public void onQueryInventoryFinished(IabResult result, Inventory inventory)
						{
							// Check results.
							if (result.isFailure()) {
								// Just log the message, there is nothing we can do in this case.
								logMessage("Restore products failed with error [" + result.getMessage() + "].");
							} else {
								// Notify client with purchased nonconsumable products.
								for (int i = 0; i < _NonconsumableProductIdentifiers.length; i++) {
									// Only nonconsumables are restored here; owned consumables are
									// reported by requestProducts instead.
									Purchase purchase = inventory.getPurchase(_NonconsumableProductIdentifiers[i]);
									if (purchase != null) {
										// Notify the caller for each restored product.
										InvokeTransactionRestoredDelegate(
												purchase.getSku(),
												purchase.getOrderId(),
												purchase.getOriginalJson(),
												purchase.getSignature());
									}
								}
							}
						}
					});
				}
			});
		}

		// Public helper methods.
		public IabHelper getBillingHelper()
		{
			// May be null before setupBilling or after closeBilling.
			return _BillingHelper;
		}

		// Private methods.
		private void logMessage(String message)
		{
			// Output the message to the debug log.
			if (_Logging) {
				// Logging is on by default and off only when setupBilling was passed false.
				Log.d("PurchasingManager", message);
			}
		}
	
}
