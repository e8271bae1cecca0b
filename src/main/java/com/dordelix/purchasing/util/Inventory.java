/*
 * Holds what one inventory query found: owned purchases and product details, each looked up by
 * product id, with null for any id not found.
 */
package com.dordelix.purchasing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	// Filled by IabHelper, keyed by product id.
	final Map<String, SkuDetails> _SkuDetails = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> _Purchases = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) { return _SkuDetails.get(sku); }
	public Purchase getPurchase(String sku) { return _Purchases.get(sku); }
}
