/*
 * Wraps a Play Billing BillingClient for a weekly subscription SKU, a yearly SKU sold as an in-app
 * product and an optional extra subscription SKU from Prefs. All results go into static fields and
 * the "launch_prefs" SharedPreferences file. querySkuDetails fills skuDetailsMap and caches prices
 * and periods; launchPurchaseFlow reuses that map to open checkout without a new query, and
 * getSavedPrice reads the cached prices back. hasActivePurchase reads owned purchases and hands
 * them to processPurchases, which acknowledges them and records matching order ids in orderId.
 * PurchaseReportTask later posts these fields as JSON off the main thread, so productId must be
 * set by launchPurchaseFlow before order ids can match.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.km.cartooncamera.MainActivity;
import com.km.cartooncamera.R;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.cartoon.media.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class BillingManager {

    /**
     * Sent in the purchase report only when non-null; nothing in this class assigns it.
     */
    public static String developerPayload;
    /**
     * Comma-joined order ids of the purchases whose first SKU equals productId. Each
     * processPurchases call with a non-null list rebuilds it, and it becomes null when none match.
     */
    public static String orderId;
    /**
     * SKU of the last flow launchPurchaseFlow accepted; processPurchases matches orders against it
     * and the report includes it.
     */
    public static String productId;
    /**
     * SKU id to details cache. It stays null until the first querySkuDetails call, which replaces
     * it with an empty map that both async callbacks then fill.
     */
    public static HashMap<String, SkuDetails> skuDetailsMap;
    /** Where PurchaseReportTask posts the purchase report (JSON). */
    public static String reportUrl = "https://server.example/adserver/api/2/inapppurcase";

    private static List<String> paidCountryList = new ArrayList<>(Arrays.asList(
            "IN"
    ));

    public static String getOrderId() {
        return orderId;
    }

    /**
     * Returns the same map object, so puts made through it land in skuDetailsMap.
     */
    public static HashMap getSkuDetailsMap() {
        return skuDetailsMap;
    }

    // ---------------------------------------------------------------------
    // CHECK IF ALREADY PURCHASED
    // ---------------------------------------------------------------------
    public static boolean checkAlreadyPurchased(BillingClient client, Activity activity,AcknowledgePurchaseResponseListener listener) {

        // Brings the cached flag in line with a live check, so isInAppPurchased reflects this
        // result afterwards; a toast tells the user when something is already owned.
        if (hasActivePurchase(client,activity,listener)) {

            savePurchaseState(activity, true);
            Toast.makeText(activity, activity.getString(R.string.already_purcahsed), Toast.LENGTH_LONG).show();
            return true;

        }

        // hasActivePurchase also returns false when anything inside it throws, so the cached flag
        // is cleared in that case too.
        savePurchaseState(activity, false);
        return false;
    }

    /**
     * All preference helpers share the "launch_prefs" file. commit writes synchronously, so the
     * value is on disk before the method returns; on an exception the old value stays.
     */
    public static void savePurchaseState(Context context, boolean purchased) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE).edit();
            editor.putBoolean("inapppurchase", purchased);
            editor.commit();
        } catch (Throwable e) {

        }
    }

    /**
     * Reads the flag written by savePurchaseState; false when it was never written.
     */
    public static boolean isInAppPurchased(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("inapppurchase", false);
    }

    /**
     * Same write as saveString, except that a failure is recorded in Crashlytics instead of being
     * dropped.
     */
    public static void saveStringLogged(Context context, String key, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Throwable th) {
            FirebaseCrashlytics.getInstance().recordException(th);
        }
    }

    /**
     * Keys in this file mix fixed names with SKU ids: a bare SKU id holds that SKU's formatted
     * price, and SKU id plus "_duration" holds its subscription period.
     */
    public static void saveString(Context context, String key, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Throwable e) {

        }
    }

    /**
     * Stored under "orderid", the key getSavedOrderId reads; null there means no order id was ever
     * saved.
     */
    public static void saveOrderId(Context context, String orderId) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE).edit();
            editor.putString("orderid", orderId);
            editor.commit();
        } catch (Throwable e) {

        }
    }

    public static String getSavedOrderId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
        return sharedPreferences.getString("orderid", null);
    }

    /**
     * Returns the price cached under the SKU id by querySkuDetails or launchPurchaseFlow. An
     * uncached weekly SKU falls back to a string resource, and any other uncached SKU gives null.
     */
    public static String getSavedPrice(Context context, String productId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
        String price = sharedPreferences.getString(productId, null);
        if (price != null) {
            return price;
        }
        if (productId.equals("cartoon.subscription.weekly01")) {
            return context.getString(R.string.rate_4_99);
        }
        return price;
    }

    /**
     * Reads the key exactly as given and defaults to "P1W". Periods are saved under SKU id plus
     * "_duration", while the bare SKU id key holds the price written by saveString.
     */
    public static String getSavedPeriod(Context context, String productId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
        return sharedPreferences.getString(productId, "P1W");

    }

    public static void launchPurchaseFlow(final BillingClient client, final Activity activity, final String sKu,AcknowledgePurchaseResponseListener listener) {
        // Stops before any billing UI when an owned weekly, Prefs or yearly product is found, and
        // caches that state.
        if (BillingManager.hasActivePurchase(client,activity,listener)) {

            savePurchaseState(activity, true);
            Toast.makeText(activity, activity.getString(R.string.already_purcahsed), Toast.LENGTH_LONG).show();

            return;

        }

        // Only the weekly, yearly and Prefs-configured SKUs start a flow; any other SKU returns
        // without changing productId.
        if ("cartoon.subscription.weekly01".equals(sKu) || "cartoon.subscription.yearly".equals(sKu) || (Prefs.getProductId(activity) != null && Prefs.getProductId(activity).equalsIgnoreCase(sKu))) {
            // Set before the flow opens so that processPurchases can later pick out this SKU's
            // order ids.
            productId = sKu;

            // Details cached by querySkuDetails let the flow open at once, without another query
            // round trip.
            if (skuDetailsMap != null && skuDetailsMap.size() > 0 && skuDetailsMap.get(sKu) != null) {

                SkuDetails skuDetails = skuDetailsMap.get(sKu);
                BillingFlowParams.Builder p = BillingFlowParams.newBuilder();
                p.setSkuDetails(skuDetails);
                client.launchBillingFlow(activity, p.build());

            } else {
                SkuDetailsParams.Builder skuDetailsParams;

                skuDetailsParams = SkuDetailsParams.newBuilder();
                List<String> skuList = new ArrayList<>();
                skuList.add(sKu);
                // The query type must match how the product is defined: the weekly and Prefs SKUs
                // are queried as "subs", the yearly SKU as "inapp".
                if ("cartoon.subscription.weekly01".equals(sKu) || (Prefs.getProductId(activity) != null && Prefs.getProductId(activity).equalsIgnoreCase(sKu))) {
                    skuDetailsParams.setSkusList(skuList);
                    skuDetailsParams.setType("subs");
                } else if ("cartoon.subscription.yearly".equals(sKu)) {
                    skuDetailsParams.setSkusList(skuList);
                    skuDetailsParams.setType("inapp");
                }

                // Fallback path: queries only this SKU and opens the flow from the callback,
                // caching its price first.
                client.querySkuDetailsAsync(skuDetailsParams.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult == null) {
                            return;
                        }
                        final int responseCode = billingResult.getResponseCode();
                        final String debugMessage = billingResult.getDebugMessage();
                        // 0 is the OK response code
                        if (responseCode != 0) {
                            String message = "onSkuDetailsResponse: " + responseCode + " " + debugMessage;
                        } else if (skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                if (skuDetails.getSku().equals(sKu)) {
                                    saveString(activity, skuDetails.getSku(), skuDetails.getPrice());

                                    BillingFlowParams.Builder p = BillingFlowParams.newBuilder();
                                    p.setSkuDetails(skuDetails);
                                    BillingFlowParams f = p.build();
                                    client.launchBillingFlow(activity, f);

                                    break;
                                }

                            }

                        }

                    }

                });

            }

        }

    }

    // ---------------------------------------------------------------------
    // PRICE HELPERS
    // ---------------------------------------------------------------------
    public static String getPriceRate(Context context, String period) {
        // Maps an ISO 8601 period such as "P1M" to a rate label. Unknown periods such as "P2W"
        // keep the weekly label. The period must not be null, because switching on a null String
        // throws NullPointerException.
        String result = context.getString(R.string.iap_price_weekly);
        switch (period) {
            case "P1W":
                result = context.getString(R.string.iap_price_weekly);
                break;
            case "P1M":
                result = context.getString(R.string.txt_iap_monthly_rate);
                break;
            case "P3M":
                result = context.getString(R.string.txt_iap_3month_rate);
                break;
            case "P6M":
                result = context.getString(R.string.txt_iap_6month_rate);
                break;
            case "P1Y":
                result = context.getString(R.string.txt_iap_yearly_rate_tier1);

                break;
        }
        return result;
    }

    /**
     * Same mapping as getPriceRate, but for the billing-cycle and cancellation notice; unknown
     * periods fall back to the weekly text.
     */
    public static String getChargeDescription(Context context, String period) {
        String result = context.getString(R.string.cancel_at_any_time_subscription_is_charged_weekly);
        switch (period) {
            case "P1W":
                result = context.getString(R.string.cancel_at_any_time_subscription_is_charged_weekly);
                break;
            case "P1M":
                result = context.getString(R.string.cancel_at_any_time_subscription_is_charged_monthly);
                break;
            case "P3M":
                result = context.getString(R.string.cancel_at_any_time_subscription_is_charged_quarterly);
                break;
            case "P6M":
                result = context.getString(R.string.cancel_at_any_time_subscription_is_charged_half_yearly);
                break;
            case "P1Y":
                result = context.getString(R.string.cancel_at_any_time_subscription_is_charged_yearly);

                break;
        }
        return result;
    }

    // ---------------------------------------------------------------------
    // QUERY SKU DETAILS
    // ---------------------------------------------------------------------
    public static void querySkuDetails(BillingClient client, final Context context, final SkuCallback skuCallback) {
        // The yearly SKU gets its own query because it is typed "inapp", and a single
        // SkuDetailsParams carries one type.
        List<String> skuList = new ArrayList<>();
        skuList.add("cartoon.subscription.yearly");
        // Replaced before either query is sent, so both callbacks fill the same fresh map and
        // entries from earlier calls are dropped.
        skuDetailsMap = new HashMap<>();

        SkuDetailsParams.Builder query = SkuDetailsParams.newBuilder();
        query.setSkusList(skuList);
        query.setType("inapp");
        client.querySkuDetailsAsync(query.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult == null) {
                            Log.wtf("KM", "onSkuDetailsResponse: null BillingResult");
                            return;
                        }

                        int responseCode = billingResult.getResponseCode();
                        String debugMessage = billingResult.getDebugMessage();
                        // Codes follow BillingClient.BillingResponseCode: 0 is OK, 1 is user
                        // canceled, and -1 and 2 to 6 are service or request errors. Only OK
                        // updates the cache; the others are just logged.
                        switch (responseCode) {
                            case 0: // OK
                                if (skuDetailsList != null) {
                                    for (SkuDetails details : skuDetailsList) {
                                        getSkuDetailsMap().put(details.getSku(), details);
                                        saveString(context, details.getSku(), details.getPrice());
                                    }
                                    // onComplete fires once per successful query. One
                                    // querySkuDetails call can therefore trigger it up to twice,
                                    // once for each product type, in no fixed order.
                                    skuCallback.onComplete();
                                }
                                break;
                            case -1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                Log.e("KM", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                                break;
                            case 1: // user canceled
                                Log.i("KM",
                                        "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                                break;

                            default:
                                Log.wtf("KM", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        }
                    }
                });


        List<String> skuList1 = new ArrayList<>();
        skuList1.add("cartoon.subscription.weekly01");
        // When Prefs holds an extra SKU, it joins the weekly one in the same subscription query.
        if (Prefs.getProductId(context) != null) {
            skuList1.add(Prefs.getProductId(context));
        }
        SkuDetailsParams.Builder query1 ;

        query1 = SkuDetailsParams.newBuilder();
        query1.setSkusList(skuList1);
        query1.setType("subs");
        client.querySkuDetailsAsync(query1.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult == null) {
                            Log.wtf("KM", "onSkuDetailsResponse: null BillingResult");
                            return;
                        }

                        int responseCode = billingResult.getResponseCode();
                        String debugMessage = billingResult.getDebugMessage();
                        switch (responseCode) {
                            case 0: // OK
                                if (skuDetailsList != null) {
                                    for (SkuDetails details : skuDetailsList) {
                                        getSkuDetailsMap().put(details.getSku(), details);
                                        saveString(context, details.getSku(), details.getPrice());
                                        // Subscription period in ISO 8601 form, e.g. "P1W", saved
                                        // under SKU id plus "_duration"; a failed write is
                                        // recorded in Crashlytics.
                                        String duration =  details.getSubscriptionPeriod();
                                        saveStringLogged(context, details.getSku()+"_duration", duration);
                                    }

                                    skuCallback.onComplete();
                                }
                                break;
                            case -1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                Log.e("KM", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                                break;
                            case 1: // user canceled
                                Log.i("KM",
                                        "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                                break;

                            default:
                                Log.wtf("KM", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        }
                    }
                });

    }


    /**
     * Returns false for every input, so processPurchases always continues.
     */
    public static boolean shouldSkip(List<Purchase> purchases) {
        return false;
    }


    /**
     * Reads owned purchases synchronously from the client, subscriptions first and then in-app
     * products, passing each batch to processPurchases. Returns true on the first owned weekly or
     * Prefs SKU, or the yearly SKU.
     */
    public static boolean hasActivePurchase(BillingClient client, Activity activity,AcknowledgePurchaseResponseListener listener) {
        try {

            Purchase.PurchasesResult purchasesResult;
            if (!client.isReady()) {
                Log.e("KM", "queryPurchases: BillingClient is not ready");
            }

            purchasesResult = client.queryPurchases("subs");


            if (purchasesResult == null) {
                Log.i("KM", "queryPurchases: null purchase result");
                processPurchases(client,null,listener);
            } else {
                if (purchasesResult.getPurchasesList() == null) {
                    Log.i("KM", "queryPurchases: null purchase list");
                    processPurchases(client,null,listener);
                } else {
                    // processPurchases handles the whole list before the scan, so orderId is
                    // rewritten even when this method then returns early and skips the in-app
                    // query.
                    processPurchases(client,purchasesResult.getPurchasesList(),listener);

                    for (Purchase purchase : purchasesResult.getPurchasesList()) {

                        purchase.getOrderId();
                        // Only the first SKU of each purchase is checked; matching ignores case
                        // here but is case sensitive in processPurchases.
                        String productId1 = purchase.getSkus().get(0);
                        if ("cartoon.subscription.weekly01".equalsIgnoreCase(productId1) || (Prefs.getProductId(activity) != null && Prefs.getProductId(activity).equalsIgnoreCase(productId1))) {
                            return true;
                        }
                    }
                }
            }

            // Reached only when no qualifying subscription was found; a non-null in-app list makes
            // processPurchases overwrite orderId from the subscription pass.
            purchasesResult = client.queryPurchases("inapp");

            if (purchasesResult == null) {
                Log.i("KM", "queryPurchases: null purchase result");
                processPurchases(client,null,listener);
            } else {
                if (purchasesResult.getPurchasesList() == null) {
                    Log.i("KM", "queryPurchases: null purchase list");
                    processPurchases(client,null,listener);
                } else {
                    processPurchases(client,purchasesResult.getPurchasesList(),listener);

                    for (Purchase purchase : purchasesResult.getPurchasesList()) {

                        purchase.getOrderId();
                        String productId1 = purchase.getSkus().get(0);

                        if ("cartoon.subscription.yearly".equalsIgnoreCase(productId1)) {
                            return true;
                        }
                    }
                }
            }


        } catch (Throwable th) {

        }
        // Also returned when any query or processing step throws.
        return false;
    }


    /**
     * Counts acknowledged and pending purchases into a status string; the list must not be null.
     */
    public static void logAcknowledgements(List<Purchase> purchases) {

        int acks = 0;
        int nacks = 0;
        for (Purchase purchase : purchases) {
            if (purchase.isAcknowledged()) {
                acks++;
            } else {
                nacks++;
            }

        }
        String status = "logAcknowledgementStatus: acknowledged=" + acks + " unacknowledged=" + nacks;
    }

    /**
     * Acknowledges only purchases in the PURCHASED state (1) that are not yet acknowledged, so
     * pending purchases and repeat calls send nothing. The listener gets the async result.
     */
    public static void acknowledgePurchase(BillingClient client, Purchase purchase, AcknowledgePurchaseResponseListener listener) {

        // 1 is the purchased state
        if (purchase.getPurchaseState() == 1) {
            if (!purchase.isAcknowledged()) {

                AcknowledgePurchaseParams.Builder p = AcknowledgePurchaseParams.newBuilder();
                p.setPurchaseToken(purchase.getPurchaseToken());
                client
                        .acknowledgePurchase(p.build(), listener);
            }
        }

    }

    /**
     * A null list is allowed and changes nothing, not even orderId.
     */
    public static void processPurchases(BillingClient client, List<Purchase> purchases, AcknowledgePurchaseResponseListener listener) {
        if (purchases != null) {
            String message = "processPurchases: " + (purchases.size()) + " purchase(s)";
        }

        if (shouldSkip(purchases)) {
            return;
        }
        if (purchases != null) {

            String pId = BillingManager.productId;
            String orderid = null;
            for (final Purchase purchase : purchases) {

                // Every purchase in the list is acknowledged, not only those for productId.
                acknowledgePurchase(client, purchase, listener);
                String prdId = purchase.getSkus().get(0);
                // Example: productId set to the weekly SKU and two matching purchases with order
                // ids A and B give orderId "A,B". When productId is null nothing matches, and
                // orderId ends up null.
                if (prdId.equals(pId)) {

                    if (TextUtils.isEmpty(orderid)) {
                        orderid = purchase.getOrderId();
                    } else {
                        orderid += "," + purchase.getOrderId();
                    }
                }

            }
            Log.e("KM", "productId:" + pId + ",orderId:" + orderid);
            BillingManager.orderId = orderid;
            logAcknowledgements(purchases);
        }
    }

    /**
     * Posts a purchase report built from the constructor codes plus the static productId, orderId
     * and developerPayload. The static fields are read when doInBackground runs, not when the task
     * is created.
     */
    public static class PurchaseReportTask extends AsyncTask<Void, Void, JSONObject> {


        /**
         * Both codes are copied into the report unchanged.
         */
        public final int purchaseResponseCode;
        public final int billingResponseCode;
        public final boolean isSuccess;
        public final Context context;

        public PurchaseReportTask(Context context, int purchaseResponseCode, int billingResponseCode,
                           boolean isSuccess) {

            this.purchaseResponseCode = purchaseResponseCode;
            this.billingResponseCode = billingResponseCode;
            this.isSuccess = isSuccess;
            this.context = context;

        }

        @Override
        public JSONObject doInBackground(Void... voids) {


            try {
                JSONObject jsonObject = new JSONObject();
                if (productId != null) {
                    jsonObject.put("productId", productId);
                }
                if (BillingManager.getOrderId() != null) {
                    jsonObject.put("orderId", BillingManager.getOrderId());
                    // Also saved to preferences, so getSavedOrderId can return it in a later
                    // session.
                    BillingManager.saveOrderId(context, BillingManager.getOrderId());
                }
                if (developerPayload != null) {
                    jsonObject.put("developerPayload", developerPayload);
                }
                jsonObject.put("RESULT", isSuccess ? "SUCCESS" : "FAIL");
                jsonObject.put("purchaseResponseCode", purchaseResponseCode);
                jsonObject.put("billingResponseCode", billingResponseCode);

                // MainActivity.launchCount is read here on the background thread.
                jsonObject.put("launchNumber", MainActivity.launchCount);

                // Returns the server's JSON reply, or null if the post or the parse failed.
                return BillingManager.sendToServer(jsonObject);


            } catch (Throwable th) {
                FirebaseCrashlytics.getInstance().recordException(th);

            }
            // Null when building the JSON threw; that error is recorded in Crashlytics.
            return null;
        }

        @Override
        public void onPostExecute(JSONObject jsonObject) {

            // Runs on the main thread with the reply, or null.
            String message = "Server response: " + jsonObject;

        }
    }


    /**
     * Delegates to postToServer; both return null on any error.
     */
    public static JSONObject sendToServer(JSONObject js) {

        return postToServer(js);
    }

    /**
     * Blocking HTTP POST of the JSON body to reportUrl with the Apache client, so it must run off
     * the main thread as PurchaseReportTask does. The reply body is parsed whatever the status
     * code, so a network error or a non-JSON body yields null.
     */
    public static JSONObject postToServer(JSONObject jsonObject) {

        try {
            HttpClient client = new DefaultHttpClient();
            StringEntity se = new StringEntity(jsonObject.toString());

            HttpPost httpPost = new HttpPost(reportUrl);

            httpPost.setEntity(se);

            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            HttpResponse response = client.execute(httpPost);
            return new JSONObject(EntityUtils.toString(response.getEntity()));
        } catch (Throwable ignored) {
        }
        return null;
    }
}
