/*
 * Drives PurchasingManager through Launch against a stub Play Store, covering setup, product
 * listing, purchase, consume and restore, and checks the messages sent to Unity by reading the
 * log. setUp creates one RSA key pair and gives its public key to setupBilling, so purchases
 * signed with sign pass the helper's verify. PaidStore adds owned products and a buy intent that
 * really starts. purchase builds the JSON that Purchase parses.
 */
package com.dordelix.purchasing;

import static com.obriren.android.Dragon.Launch.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.PlayStore;
import com.obriren.android.Dragon.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class PurchasingTest {
    /**
     * Generated once and shared by all tests, so every signature made by sign verifies against the
     * key passed to setupBilling.
     */
    static KeyPair keys;
    static String publicKey;

    /**
     * Signs the same way verify checks: SHA1withRSA over UTF-8 bytes, base64 without line breaks.
     */
    static String sign(String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    /**
     * For example, purchase("no_ads") gives orderId GPA.no_ads, productId no_ads and purchaseToken
     * token-no_ads; PaidStore records ownership under that token.
     */
    static String purchase(String sku) {
        return "{\"orderId\":\"GPA." + sku + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\"}";
    }

    // test only: a store that has been paid, and gives a buy intent
    static class PaidStore extends PlayStore {
        PaidStore() throws Exception {
            super("stubs/catalog.json");
        }

        // owns sku, with a signature of signedAs's purchase
        void own(String sku, String signedAs) throws Exception {
            // Keyed by the token the JSON carries, so consuming by token removes the entry. When
            // signedAs differs from sku, the stored signature belongs to other data and fails
            // verification.
            owned.put("token-" + sku, new String[] {sku, purchase(sku), sign(purchase(signedAs))});
        }

        boolean owns(String sku) {
            return owned.containsKey("token-" + sku);
        }

        /**
         * Always answers OK with a PendingIntent, whereas the unpaid test expects the plain store
         * to refuse with response 1.
         */
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = answer(OK);
            Intent buy = new Intent("com.android.vending.billing.PURCHASE");
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, buy, PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }
    }

    /**
     * Drops the fixed prefix so the assertions read as "Delegate args".
     */
    static String unity() {
        return Launch.log("Unity").replace("UnitySendMessage PurchasingManager ", "");
    }

    /**
     * Each call restarts Launch with the given store and runs setupBilling, so the state of
     * earlier tests is replaced.
     */
    static <T extends PlayStore> T setUp(T store) throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
            publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        }
        Launch.start(store);
        call("PurchasingManager.setupBilling " + publicKey + ",true");
        return store;
    }

    // a paid store that owns the products, after the game has asked for them
    static PaidStore owning(String... skus) throws Exception {
        PaidStore store = setUp(new PaidStore());
        for (String sku : skus) store.own(sku, sku);
        // The product list asked for here is the one the ProductReceived line reports, in the same
        // order.
        call("PurchasingManager.requestProducts coins_100|coins_500,no_ads");
        return store;
    }

    @Test
    public void setupAnswersUnityAndCloseUnbinds() throws Exception {
        Launch.start(null);
        call("PurchasingManager.setupBilling " + publicKey + ",true");
        assertTrue(unity().endsWith("InitializationFailed Billing service unavailable on device.\n"));

        setUp(new PlayStore("stubs/catalog.json"));
        assertTrue(unity().endsWith("InitializationSucceeded \n"));
        call("PurchasingManager.closeBilling");
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        assertNull(PurchasingManager.getInstance().getBillingHelper());
    }

    @Test
    public void productsArriveInOrderThenOwnedConsumables() throws Exception {
        owning("coins_500", "no_ads");
        assertTrue(unity().endsWith("InitializationSucceeded \n"
                + "ProductReceived coins_100|100 Coins|A bag of 100 coins|$0.99|990000|USD;coins_500|500 Coins|A chest of 500 coins|$3.99|3990000|USD;no_ads|No Ads|Removes the banner|$1.99|1990000|USD\n"
                + "TransactionPurchasedDelegate coins_500|GPA.coins_500|" + purchase("coins_500") + "|" + sign(purchase("coins_500")) + "\n"));

        // One unknown id in the list (gems) makes the whole request end in ProductFailed with an
        // empty message.
        call("PurchasingManager.requestProducts coins_100,gems");
        assertTrue(unity().endsWith("ProductFailed \n"));
    }

    @Test
    public void purchaseFailsUnpaidAndChecksThePaidSignature() throws Exception {
        // The plain store refuses the buy intent, so the failure is reported at once and
        // PurchaseSending is cleared with no activity result involved.
        setUp(new PlayStore("stubs/catalog.json"));
        call("PurchasingManager.purchaseProduct coins_100");
        assertTrue(unity().endsWith("TransactionFailedDelegate coins_100|Unable to buy item (response 1).|1\n"));
        assertFalse(PurchasingManager.getInstance().PurchaseSending);

        setUp(new PaidStore());
        // The first signature matches the coins_100 data and is delivered as purchased. The second
        // signs coins_500's data, so verify fails and Unity gets -1003.
        String[] signatures = {sign(purchase("coins_100")), sign(purchase("coins_500"))};
        for (String signature : signatures) {
            call("PurchasingManager.purchaseProduct coins_100");
            Activity buying = Launch.last;
            Intent answer = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase("coins_100")).putExtra("INAPP_DATA_SIGNATURE", signature);
            // Answers under the request code the activity actually sent, since
            // handleActivityResult ignores any other code.
            shadowOf(buying).callOnActivityResult(shadowOf(buying).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, answer);
            assertTrue(buying.isFinishing());
        }
        assertTrue(unity().endsWith("TransactionPurchasedDelegate coins_100|GPA.coins_100|" + purchase("coins_100") + "|" + signatures[0] + "\n"
                + "TransactionFailedDelegate coins_100|Signature verification failed for purchase.|-1003\n"));
    }

    @Test
    public void consumeRemovesOnlyAnOwnedConsumable() throws Exception {
        // coins_100 is owned and consumed, so it leaves the store. coins_500 is not owned, so the
        // helper answers 8. no_ads is left alone and stays owned.
        PaidStore store = owning("coins_100", "no_ads");
        call("PurchasingManager.consumeProduct coins_100");
        call("PurchasingManager.consumeProduct coins_500");
        call("PurchasingManager.consumeProduct no_ads");
        String log = Launch.log("PurchasingManager");
        assertTrue(log.contains("Consume product succeeded for identifier [coins_100]"));
        assertTrue(log.contains("Consume product failed with error [Error consuming (response 8).]"));
        assertTrue(log.contains("Consume product not required for non-consumable identifier [no_ads]"));
        assertFalse(store.owns("coins_100"));
        assertTrue(store.owns("no_ads"));
    }

    @Test
    public void restoreAnswersOwnedNonconsumablesWithValidSignatures() throws Exception {
        PaidStore store = owning("coins_100", "no_ads");
        call("PurchasingManager.restorePurchases");
        assertTrue(unity().endsWith("TransactionRestoredDelegate no_ads|GPA.no_ads|" + purchase("no_ads") + "|" + sign(purchase("no_ads")) + "\n"));
        assertFalse(unity().contains("TransactionRestoredDelegate coins"));

        store.own("no_ads", "coins_500");
        call("PurchasingManager.restorePurchases");
        assertEquals(1, unity().split("TransactionRestoredDelegate").length - 1);
    }
}
