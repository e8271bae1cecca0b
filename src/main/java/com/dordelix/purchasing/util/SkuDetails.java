/*
 * Parses one product detail JSON into its id, title, description, display price, price in micros
 * and currency code. A missing field reads as an empty string, or as 0 for the micros, rather than
 * throwing; only malformed JSON throws.
 */
package com.dordelix.purchasing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	private String _Sku;
	private String _Title;
	private String _Description;
	private String _Price;
	private long _PriceAmountMicros;
	private String _PriceCurrencyCode;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		_Sku = o.optString("productId");
		_Title = o.optString("title");
		_Description = o.optString("description");
		_Price = o.optString("price");
		// Micros are millionths of the currency unit: 990000 goes with $0.99 in the test catalog.
		_PriceAmountMicros = o.optLong("price_amount_micros");
		_PriceCurrencyCode = o.optString("price_currency_code");
	}

	public String getSku() { return _Sku; }
	public String getTitle() { return _Title; }
	public String getDescription() { return _Description; }
	public String getPrice() { return _Price; }
	public long getPriceAmountMicros() { return _PriceAmountMicros; }
	public String getPriceCurrencyCode() { return _PriceCurrencyCode; }
}
