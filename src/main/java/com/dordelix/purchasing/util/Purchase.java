/*
 * Parses a purchase's JSON for its product id, order id and token, and keeps the raw JSON and
 * signature unchanged so they can be passed on. A missing field becomes an empty string through
 * optString; only malformed JSON throws.
 */
package com.dordelix.purchasing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private String _Sku;
	private String _OrderId;
	private String _Token;
	private String _OriginalJson;
	private String _Signature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		_Sku = o.optString("productId");
		_OrderId = o.optString("orderId");
		_Token = o.optString("purchaseToken");
		_OriginalJson = jsonPurchaseInfo;
		_Signature = signature;
	}

	public String getSku() { return _Sku; }
	public String getOrderId() { return _OrderId; }
	public String getToken() { return _Token; }
	public String getOriginalJson() { return _OriginalJson; }
	public String getSignature() { return _Signature; }
}
