/*
 * Robolectric tests of BillingManager against Store, a fake BillingClient that answers
 * synchronously. The first test runs the whole flow: SKU details are queried and saved, a purchase
 * is launched, an owned purchase is restored and acknowledged, and a report is posted to a local
 * HTTP server whose body is checked. The second checks saved-price defaults and the price and
 * charge texts for each subscription period.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.*;
import com.km.cartooncamera.Helpers;
import com.km.cartooncamera.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    static final String WEEKLY = "cartoon.subscription.weekly01", YEARLY = "cartoon.subscription.yearly";

    /** Answers as the Play Store would: setup and queries OK with the given SKU details and owned purchases. */
    public static class Store extends BillingClient {
        public final List<SkuDetails> skus = new ArrayList<>();
        public final List<Purchase> owned = new ArrayList<>();
        public int launched;
        public String acknowledged;
        /**
         * Code 0 is BillingResponseCode.OK.
         */
        static BillingResult ok() { return BillingResult.newBuilder().setResponseCode(0).build(); }
        @Override public boolean isReady() { return true; }
        /**
         * 2 is ConnectionState.CONNECTED.
         */
        @Override public int getConnectionState() { return 2; }
        @Override public BillingResult isFeatureSupported(String f) { return ok(); }
        /**
         * Counts launches instead of showing any store screen.
         */
        @Override public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) { launched++; return ok(); }
        @Override public Purchase.PurchasesResult queryPurchases(String type) { return new Purchase.PurchasesResult(ok(), owned); }
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) {
            // Records the token and answers at once, so the test can assert straight after the
            // call.
            acknowledged = p.getPurchaseToken();
            l.onAcknowledgePurchaseResponse(ok());
        }
        @Override public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) {
            List<SkuDetails> found = new ArrayList<>();
            // Returns only SKUs of the queried type and id, so WEEKLY answers a subs query and
            // YEARLY an inapp one.
            for (SkuDetails s : skus) if (s.getType().equals(p.getSkuType()) && p.getSkusList().contains(s.getSku())) found.add(s);
            l.onSkuDetailsResponse(ok(), found);
        }
        /**
         * Setup succeeds before startConnection returns.
         */
        @Override public void startConnection(BillingClientStateListener l) { l.onBillingSetupFinished(ok()); }
        /**
         * The remaining calls do nothing and never call their listeners.
         */
        @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) { }
        @Override public void endConnection() { }
        @Override public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) { }
        @Override public void queryPurchaseHistoryAsync(String t, PurchaseHistoryResponseListener l) { }
        @Override public void queryPurchasesAsync(String t, PurchasesResponseListener l) { }
    }

    public static SkuDetails sku(String id, String type, String price, String period) throws Exception {
        return new SkuDetails(new JSONObject().put("productId", id).put("type", type).put("price", price)
                .put("subscriptionPeriod", period).toString());
    }

    /** A purchased, unacknowledged purchase as the store reports it. */
    public static Purchase purchase(String id, String order, String token) throws Exception {
        return new Purchase(new JSONObject().put("productId", id).put("orderId", order).put("purchaseToken", token)
                .put("purchaseState", 0).put("acknowledged", false).toString(), "signature");
    }

    @Test
    public void storeDetailsSavedThenPurchaseRestoreAcknowledgeAndReport() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Store store = new Store();
        store.skus.add(sku(WEEKLY, "subs", "$2.99", "P1M"));
        store.skus.add(sku(YEARLY, "inapp", "$19.99", null));
        int[] done = {0};
        BillingManager.querySkuDetails(store, a, () -> done[0]++);
        // done reaches 2 by this line because Store answers inline.
        assertEquals(2, done[0]);
        assertEquals("$2.99", BillingManager.getSavedPrice(a, WEEKLY));
        // The period is saved under the SKU id with _duration appended.
        assertEquals("P1M", BillingManager.getSavedPeriod(a, WEEKLY + "_duration"));
        assertEquals("$19.99", BillingManager.getSavedPrice(a, YEARLY));

        AcknowledgePurchaseResponseListener none = r -> { };
        BillingManager.launchPurchaseFlow(store, a, YEARLY, none);
        assertEquals(1, store.launched);
        // With nothing owned, launching alone does not mark anything as purchased.
        assertFalse(BillingManager.checkAlreadyPurchased(store, a, none));
        assertFalse(BillingManager.isInAppPurchased(a));

        store.owned.add(purchase(YEARLY, "GPA.7", "tok7"));
        // Once the store reports the purchase, the check restores it, shows the already-purchased
        // toast, acknowledges tok7 and keeps GPA.7 as the order id.
        assertTrue(BillingManager.checkAlreadyPurchased(store, a, none));
        assertTrue(BillingManager.isInAppPurchased(a));
        assertEquals(a.getString(R.string.already_purcahsed), ShadowToast.getTextOfLatestToast());
        assertEquals("tok7", store.acknowledged);
        assertEquals("GPA.7", BillingManager.getOrderId());

        AtomicReference<String> posted = new AtomicReference<>();
        // Port 0 picks a free port on loopback; the handler keeps the request body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            posted.set(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends no response body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        BillingManager.reportUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        new BillingManager.PurchaseReportTask(a, 0, 0, true).execute();
        // The task runs in the background, so the test waits until the server has received a body.
        Helpers.waitFor(() -> posted.get() != null);
        server.stop(0);
        JSONObject report = new JSONObject(posted.get());
        assertEquals(YEARLY, report.getString("productId"));
        assertEquals("GPA.7", report.getString("orderId"));
        assertEquals("SUCCESS", report.getString("RESULT"));
        // After the report, the order id is also kept in preferences.
        assertEquals("GPA.7", BillingManager.getSavedOrderId(a));
    }

    @Test
    public void priceAndPeriodTexts() {
        Context c = RuntimeEnvironment.getApplication();
        // Each test starts with fresh preferences, so these are the defaults: $4.99 and P1W for
        // WEEKLY, nothing for YEARLY.
        assertEquals("$4.99", BillingManager.getSavedPrice(c, WEEKLY));
        assertEquals(null, BillingManager.getSavedPrice(c, YEARLY));
        assertEquals("P1W", BillingManager.getSavedPeriod(c, WEEKLY + "_duration"));
        BillingManager.saveString(c, WEEKLY, "$1.49");
        assertEquals("$1.49", BillingManager.getSavedPrice(c, WEEKLY));
        String[] periods = {"P1W", "P1M", "P3M", "P6M", "P1Y", "P2Y"};
        // Periods outside the five known ones, P2Y here, are expected to give the weekly texts.
        String[] rates = {"week", "month", "3 months", "6 months", "year", "week"};
        String[] charged = {"weekly", "monthly", "every 3 months", "every 6 months", "yearly", "weekly"};
        for (int i = 0; i < periods.length; i++) {
            // getPriceRate returns a format pattern that takes the price.
            assertEquals("$1.49 / " + rates[i], String.format(BillingManager.getPriceRate(c, periods[i]), "$1.49"));
            assertTrue(BillingManager.getChargeDescription(c, periods[i]).endsWith("charged " + charged[i] + "."));
        }
    }
}
