/*
 * Connects to Google Play's in-app billing service and wraps its Bundle-based calls. startSetup
 * binds the service and checks billing support, and the query, consume and buy calls then go
 * through the bound stub kept in _Service. Queries and consumes run on a thread named IabHelper
 * and post their answer to the main thread through _Handler. A purchase completes only when the
 * hosting activity passes its result to handleActivityResult. Each purchase read from Play,
 * whether owned or just bought, must pass verify before a Purchase is built.
 */
package com.dordelix.purchasing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

// In-app billing (v3) client over Google Play's billing service.
public class IabHelper {
	// Play's response codes.
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	// The helper's own failures.
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	private static final String TAG = "IabHelper";
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String SERVICE_UNAVAILABLE = "Billing service unavailable on device.";

	private Context _Context;
	private String _PublicKey;
	/**
	 * Bound to the main looper, so listeners of the threaded query and consume run on the main
	 * thread, not on the worker.
	 */
	private Handler _Handler = new Handler(Looper.getMainLooper());
	/**
	 * Null until onServiceConnected, and null again after a disconnect or dispose; the query,
	 * consume and buy calls use it, so setup must have reported success first.
	 */
	private IInAppBillingService _Service;
	private ServiceConnection _ServiceConnection;
	/**
	 * _RequestCode and _PurchaseListener describe the one pending purchase; a second launch
	 * overwrites both, and handleActivityResult clears the listener so each result is delivered
	 * once.
	 */
	private int _RequestCode;
	private OnIabPurchaseFinishedListener _PurchaseListener;

	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }

	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inventory); }

	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase purchase); }

	public IabHelper(Context context, String base64EncodedPublicKey) {
		_Context = context;
		_PublicKey = base64EncodedPublicKey;
	}

	/**
	 * Binding is asynchronous: the listener is called later from onServiceConnected, or at once
	 * when bindService returns false. For example, if isBillingSupported returns 3, the listener
	 * gets an IabResult with response 3, which is a failure.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		_ServiceConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				_Service = IInAppBillingService.Stub.asInterface(service);
				if (_Service == null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, SERVICE_UNAVAILABLE));
					return;
				}
				IabResult result;
				try {
					int response = _Service.isBillingSupported(API_VERSION, _Context.getPackageName(), ITEM_TYPE_INAPP);
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing v3 is not supported (response " + response + ").");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				listener.onIabSetupFinished(result);
			}

			// Only the stub is dropped; the connection object stays so that dispose can still
			// unbind it.
			public void onServiceDisconnected(ComponentName name) {
				_Service = null;
			}
		};
		// Setting the package makes the intent explicit, which Android requires for bindService
		// from API 21 on.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		if (!_Context.bindService(intent, _ServiceConnection, Context.BIND_AUTO_CREATE)) {
			// Cleared so that dispose does not unbind a connection that never bound.
			_ServiceConnection = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, SERVICE_UNAVAILABLE));
		}
	}

	/**
	 * Can run before setup or more than once, because unbinding happens only while a connection is
	 * held; clearing the listener drops any pending purchase.
	 */
	public void dispose() {
		if (_ServiceConnection != null) {
			_Context.unbindService(_ServiceConnection);
		}
		_ServiceConnection = null;
		_Service = null;
		_PurchaseListener = null;
	}

	/**
	 * Same as the three-argument form with no extra ids, so details are fetched only for owned
	 * products.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
		queryInventoryAsync(querySkuDetails, null, listener);
	}

	// Owned purchases and, when asked, the details of the owned and the listed products; answers on the main thread.
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		// The thread name matters: Launch.settle waits until no thread of this name is alive.
		new Thread(new Runnable() {
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result;
				try {
					int response = queryPurchases(inventory);
					// Details are fetched only after the purchase query succeeds, because
					// querySkuDetails starts from the ids already put in the inventory.
					if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
						response = querySkuDetails(inventory, moreSkus);
					}
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful." : "Error refreshing inventory (response " + response + ").");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				// A final copy is needed so the posted Runnable can capture the result. The
				// listener gets the inventory even on failure, holding whatever was filled before
				// the error.
				final IabResult answer = result;
				_Handler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(answer, inventory);
					}
				});
			}
		}, "IabHelper").start();
	}

	/**
	 * For a null purchase the helper answers ITEM_NOT_OWNED (8) without calling Play; otherwise
	 * Play consumes by the purchase token. For example, a response of 8 gives "Error consuming
	 * (response 8).". The result is posted to the main thread together with the same purchase
	 * object.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				try {
					int response = purchase == null ? BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED
							: _Service.consumePurchase(API_VERSION, _Context.getPackageName(), purchase.getToken());
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume." : "Error consuming (response " + response + ").");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
				}
				final IabResult answer = result;
				_Handler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, answer);
					}
				});
			}
		}, "IabHelper").start();
	}

	// The answer comes through handleActivityResult, or at once when Play gives no buy intent.
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		try {
			Bundle buy = _Service.getBuyIntent(API_VERSION, _Context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = buy.getInt("RESPONSE_CODE");
			// A non-zero code is reported synchronously with a null purchase, and nothing is
			// stored for handleActivityResult. The tests' plain store answers 1, which gives
			// "Unable to buy item (response 1).".
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item (response " + response + ")."), null);
				return;
			}
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			// Stored before the intent is sent, because the result can only be matched to this
			// listener afterwards.
			_RequestCode = requestCode;
			_PurchaseListener = listener;
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException | RemoteException e) {
			// Nothing is pending when sending fails, so a stray result later is not taken as this
			// purchase's answer.
			_PurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
	}

	/**
	 * Returns false for a foreign request code, or when no purchase is pending, so the caller can
	 * pass the result on. The code is chosen as follows: a resultCode other than RESULT_OK gives
	 * -1005; missing data gives -1002; otherwise the RESPONSE_CODE extra is used, and it counts as
	 * 0 when absent.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != _RequestCode || _PurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = _PurchaseListener;
		// The listener is cleared before it is called, so a repeated result with the same code
		// returns false instead of answering twice.
		_PurchaseListener = null;
		int response = resultCode != Activity.RESULT_OK ? IABHELPER_USER_CANCELLED
				: data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		IabResult result = new IabResult(response, "Problem purchasing item (response " + response + ").");
		Purchase purchase = null;
		// Purchase data is read only on 0. A matching signature yields a Purchase and "Success"; a
		// mismatch yields -1003 with a null purchase; JSON that fails to parse yields -1002.
		if (response == BILLING_RESPONSE_RESULT_OK) {
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			try {
				if (verify(json, signature)) {
					purchase = new Purchase(json, signature);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} else {
					result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for purchase.");
				}
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * Passes Play's failure code through unchanged. Otherwise it pairs data and signatures by
	 * index and keys each verified purchase by its product id, so of two entries with the same id
	 * the later one is kept. An entry that fails verification is logged and left out, and the
	 * query still returns OK.
	 */
	private int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
		Bundle owned = _Service.getPurchases(API_VERSION, _Context.getPackageName(), ITEM_TYPE_INAPP, null);
		int response = owned.getInt("RESPONSE_CODE");
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return response;
		}
		ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		for (int i = 0; i < data.size(); i++) {
			if (verify(data.get(i), signatures.get(i))) {
				Purchase purchase = new Purchase(data.get(i), signatures.get(i));
				inventory._Purchases.put(purchase.getSku(), purchase);
			} else {
				Log.w(TAG, "Purchase signature verification failed, not added: " + data.get(i));
			}
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * Asks for the owned ids first, then each id of moreSkus not already listed. For example,
	 * owned [coins_500] with more [coins_100, coins_500] asks for [coins_500, coins_100]. With
	 * nothing to ask for it returns OK without calling Play.
	 */
	private int querySkuDetails(Inventory inventory, List<String> moreSkus) throws RemoteException, JSONException {
		ArrayList<String> skus = new ArrayList<String>(inventory._Purchases.keySet());
		if (moreSkus != null) {
			for (String sku : moreSkus) {
				if (!skus.contains(sku)) {
					skus.add(sku);
				}
			}
		}
		if (skus.isEmpty()) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skus);
		Bundle details = _Service.getSkuDetails(API_VERSION, _Context.getPackageName(), ITEM_TYPE_INAPP, query);
		int response = details.getInt("RESPONSE_CODE");
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return response;
		}
		// Each detail is keyed by its own productId, so an id that Play does not return is simply
		// absent and getSkuDetails gives null for it.
		for (String json : details.getStringArrayList("DETAILS_LIST")) {
			SkuDetails skuDetails = new SkuDetails(json);
			inventory._SkuDetails.put(skuDetails.getSku(), skuDetails);
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	// A purchase counts only when its signature verifies with the app's public key.
	private boolean verify(String data, String signature) {
		// A missing key, missing data or missing signature fails without trying any cryptography.
		if (TextUtils.isEmpty(_PublicKey) || TextUtils.isEmpty(data) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			// The key is decoded as base64 X.509 public-key bytes, and the data is checked as
			// UTF-8 bytes with SHA1withRSA, the same scheme PurchasingTest.sign uses.
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(_PublicKey, Base64.DEFAULT))));
			verifier.update(data.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			Log.w(TAG, "Signature check failed: " + e);
			return false;
		}
	}
}
