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

import e.a.a.a.a;
import e.a.a.a.b;
import e.a.a.a.c_2;
import e.a.a.a.f_2;
import e.a.a.a.g_2;
import e.a.a.a.j_2;
import e.a.a.a.k;
import app.cartoon.media.AppConfig;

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

    public static String developerPayload;
    public static String orderId;
    public static String productId;
    public static HashMap<String, SkuDetails> skuDetailsMap;

    private static List<String> paidCountryList = new ArrayList<>(Arrays.asList(
            "IN"
    ));

    public static String getOrderId() {
        return orderId;
    }

    public static HashMap getSkuDetailsMap() {
        return skuDetailsMap;
    }

    // ---------------------------------------------------------------------
    // CHECK IF ALREADY PURCHASED
    // ---------------------------------------------------------------------
    public static boolean checkAlreadyPurchased(c_2 client, Activity activity,b listener) {

        if (hasActivePurchase(client,activity,listener)) {

            savePurchaseState(activity, true);
            Toast.makeText(activity, activity.getString(R.string.already_purcahsed), Toast.LENGTH_LONG).show();
            return true;

        }

        savePurchaseState(activity, false);
        return false;
    }

    public static void savePurchaseState(Context context, boolean purchased) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE).edit();
            editor.putBoolean("inapppurchase", purchased);
            editor.commit();
        } catch (Throwable e) {

        }
    }

    public static boolean isInAppPurchased(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("inapppurchase", false);
    }

    public static void saveStringLogged(Context context, String key, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Throwable th) {
            e.c.c.h.c_2.a().c(th);
        }
    }

    public static void saveString(Context context, String key, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Throwable e) {

        }
    }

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

    public static String getSavedPeriod(Context context, String productId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
        return sharedPreferences.getString(productId, "P1W");

    }

    public static void launchPurchaseFlow(final c_2 client, final Activity activity, final String sKu,b listener) {
        if (BillingManager.hasActivePurchase(client,activity,listener)) {

            savePurchaseState(activity, true);
            Toast.makeText(activity, activity.getString(R.string.already_purcahsed), Toast.LENGTH_LONG).show();

            return;

        }

        if ("cartoon.subscription.weekly01".equals(sKu) || "cartoon.subscription.yearly".equals(sKu) || (AppConfig.getProductId(activity) != null && AppConfig.getProductId(activity).equalsIgnoreCase(sKu))) {
            productId = sKu;

            if (skuDetailsMap != null && skuDetailsMap.size() > 0 && skuDetailsMap.get(sKu) != null) {

                SkuDetails skuDetails = skuDetailsMap.get(sKu);
                f_2.a p = f_2.e();
                p.b(skuDetails);
                client.c(activity, p.a());

            } else {
                j_2.a skuDetailsParams;

                skuDetailsParams = j_2.c();
                List<String> skuList = new ArrayList<>();
                skuList.add(sKu);
                if ("cartoon.subscription.weekly01".equals(sKu) || (AppConfig.getProductId(activity) != null && AppConfig.getProductId(activity).equalsIgnoreCase(sKu))) {
                    skuDetailsParams.b(skuList);
                    skuDetailsParams.c("subs");
                } else if ("cartoon.subscription.yearly".equals(sKu)) {
                    skuDetailsParams.b(skuList);
                    skuDetailsParams.c("inapp");
                }

                client.f(skuDetailsParams.a(), new k() {
                    @Override
                    public void a(g_2 billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult == null) {
                            return;
                        }
                        final int responseCode = billingResult.b();
                        final String debugMessage = billingResult.a();
                        // 0 is the OK response code
                        if (responseCode != 0) {
                            String message = "onSkuDetailsResponse: " + responseCode + " " + debugMessage;
                        } else if (skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                if (skuDetails.c().equals(sKu)) {
                                    saveString(activity, skuDetails.c(), skuDetails.b());

                                    f_2.a p = f_2.e();
                                    p.b(skuDetails);
                                    f_2 f = p.a();
                                    client.c(activity, f);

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
    public static void querySkuDetails(c_2 client, final Context context, final SkuCallback skuCallback) {
        List<String> skuList = new ArrayList<>();
        skuList.add("cartoon.subscription.yearly");
        skuDetailsMap = new HashMap<>();

        j_2.a query = j_2.c();
        query.b(skuList);
        query.c("inapp");
        client.f(query.a(),
                new k() {
                    @Override
                    public void a(g_2 billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult == null) {
                            Log.wtf("KM", "onSkuDetailsResponse: null BillingResult");
                            return;
                        }

                        int responseCode = billingResult.b();
                        String debugMessage = billingResult.a();
                        switch (responseCode) {
                            case 0: // OK
                                if (skuDetailsList != null) {
                                    for (SkuDetails details : skuDetailsList) {
                                        getSkuDetailsMap().put(details.c(), details);
                                        saveString(context, details.c(), details.b());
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


        List<String> skuList1 = new ArrayList<>();
        skuList1.add("cartoon.subscription.weekly01");
        if (AppConfig.getProductId(context) != null) {
            skuList1.add(AppConfig.getProductId(context));
        }
        j_2.a query1 ;

        query1 = j_2.c();
        query1.b(skuList1);
        query1.c("subs");
        client.f(query1.a(),
                new k() {
                    @Override
                    public void a(g_2 billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult == null) {
                            Log.wtf("KM", "onSkuDetailsResponse: null BillingResult");
                            return;
                        }

                        int responseCode = billingResult.b();
                        String debugMessage = billingResult.a();
                        switch (responseCode) {
                            case 0: // OK
                                if (skuDetailsList != null) {
                                    for (SkuDetails details : skuDetailsList) {
                                        getSkuDetailsMap().put(details.c(), details);
                                        saveString(context, details.c(), details.b());
                                        String duration =  details.d();
                                        saveStringLogged(context, details.c()+"_duration", duration);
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


    public static boolean shouldSkip(List<Purchase> purchases) {
        return false;
    }


    public static boolean hasActivePurchase(c_2 client, Activity activity,b listener) {
        try {

            Purchase.a purchasesResult;
            if (!client.b()) {
                Log.e("KM", "queryPurchases: BillingClient is not ready");
            }

            purchasesResult = client.e("subs");


            if (purchasesResult == null) {
                Log.i("KM", "queryPurchases: null purchase result");
                processPurchases(client,null,listener);
            } else {
                if (purchasesResult.a() == null) {
                    Log.i("KM", "queryPurchases: null purchase list");
                    processPurchases(client,null,listener);
                } else {
                    processPurchases(client,purchasesResult.a(),listener);

                    for (Purchase purchase : purchasesResult.a()) {

                        purchase.a();
                        String productId1 = purchase.f();
                        if ("cartoon.subscription.weekly01".equalsIgnoreCase(productId1) || (AppConfig.getProductId(activity) != null && AppConfig.getProductId(activity).equalsIgnoreCase(productId1))) {
                            return true;
                        }
                    }
                }
            }

            purchasesResult = client.e("inapp");

            if (purchasesResult == null) {
                Log.i("KM", "queryPurchases: null purchase result");
                processPurchases(client,null,listener);
            } else {
                if (purchasesResult.a() == null) {
                    Log.i("KM", "queryPurchases: null purchase list");
                    processPurchases(client,null,listener);
                } else {
                    processPurchases(client,purchasesResult.a(),listener);

                    for (Purchase purchase : purchasesResult.a()) {

                        purchase.a();
                        String productId1 = purchase.f();

                        if ("cartoon.subscription.yearly".equalsIgnoreCase(productId1)) {
                            return true;
                        }
                    }
                }
            }


        } catch (Throwable th) {

        }
        return false;
    }


    public static void logAcknowledgements(List<Purchase> purchases) {

        int acks = 0;
        int nacks = 0;
        for (Purchase purchase : purchases) {
            if (purchase.g()) {
                acks++;
            } else {
                nacks++;
            }

        }
        String status = "logAcknowledgementStatus: acknowledged=" + acks + " unacknowledged=" + nacks;
    }

    public static void acknowledgePurchase(c_2 client, Purchase purchase, b listener) {

        // 1 is the purchased state
        if (purchase.c() == 1) {
            if (!purchase.g()) {

                a.a_2 p = a.b();
                p.b(purchase.d());
                client
                        .a(p.a(), listener);
            }
        }

    }

    public static void processPurchases(c_2 client, List<Purchase> purchases, b listener) {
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

                acknowledgePurchase(client, purchase, listener);
                String prdId = purchase.f();
                if (prdId.equals(pId)) {

                    if (TextUtils.isEmpty(orderid)) {
                        orderid = purchase.a();
                    } else {
                        orderid += "," + purchase.a();
                    }
                }

            }
            Log.e("KM", "productId:" + pId + ",orderId:" + orderid);
            BillingManager.orderId = orderid;
            logAcknowledgements(purchases);
        }
    }

    public static class PurchaseReportTask extends AsyncTask<Void, Void, JSONObject> {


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
                    BillingManager.saveOrderId(context, BillingManager.getOrderId());
                }
                if (developerPayload != null) {
                    jsonObject.put("developerPayload", developerPayload);
                }
                jsonObject.put("RESULT", isSuccess ? "SUCCESS" : "FAIL");
                jsonObject.put("purchaseResponseCode", purchaseResponseCode);
                jsonObject.put("billingResponseCode", billingResponseCode);

                jsonObject.put("launchNumber", MainActivity.launchCount);

                return BillingManager.sendToServer(jsonObject);


            } catch (Throwable th) {
                e.c.c.h.c_2.a().c(th);

            }
            return null;
        }

        @Override
        public void onPostExecute(JSONObject jsonObject) {

            String message = "Server response: " + jsonObject;

        }
    }


    public static JSONObject sendToServer(JSONObject js) {

        return postToServer(js);
    }

    public static JSONObject postToServer(JSONObject jsonObject) {

        try {
            HttpClient client = new DefaultHttpClient();
            StringEntity se = new StringEntity(jsonObject.toString());

            HttpPost httpPost = new HttpPost("https://server.example/adserver/api/2/inapppurcase");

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
