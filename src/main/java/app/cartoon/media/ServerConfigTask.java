/*
 * Fetches a JSON config from a server off the main thread, saves its values in Prefs, and passes
 * the config to a callback. doInBackground adds device and usage details to the given base URL as
 * query parameters. fetchUrl then performs the HTTPS GET, readStream collects the body, and the
 * reply is parsed into a ServerConfig. onPostExecute runs on the main thread and writes Prefs only
 * when a config was parsed; it calls the callback in every case, with null when there was no
 * network or no valid JSON.
 */
package app.cartoon.media;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import app.billing.BillingManager;
import app.cartoon.core.server.model.ServerConfig;
import app.cartoon.core.util.NetworkUtils;
import network.https.HostVerifier;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfigTask extends AsyncTask<String, Void, ServerConfig> {
    /**
     * Read in the background step for Prefs values and the network check, and again afterwards to
     * save the result.
     */
    public Context context;
    /**
     * Must be non-null, because onPostExecute calls it without a check.
     */
    public ConfigCallback callback;

    public interface ConfigCallback {
        void onResult(ServerConfig config);
    }

    public ServerConfigTask(Context context, ConfigCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * For a non-200 status it returns a status line, and on an exception it returns the exception
     * text. The caller tries to parse either one as JSON and fails.
     */
    public final String fetchUrl(String url) {
        URL dataUrl;
        BufferedInputStream bufferedInputStream = null;
        HttpsURLConnection connection = null;
        String str = null;
        try {
            dataUrl = new URL(url);
            // The cast needs an https URL. An http URL throws ClassCastException, and the catch
            // below turns that into the exception text.
            connection = (HttpsURLConnection) dataUrl.openConnection();
            connection.setRequestMethod("GET");
            // Both timeouts are 95000 ms, so a stalled connect and a stalled read can each hold
            // the background thread for about 95 seconds.
            connection.setReadTimeout(95000);
            connection.setConnectTimeout(95000);
            connection.setDoInput(true);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("X-Environment", "android");
            connection.setRequestProperty("User-Agent", System.getProperty("http.agent"));
            connection.setHostnameVerifier(new HostVerifier());
            connection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
            connection.connect();
            // Only code 200 is read as a body; any other code, including other 2xx codes, gives
            // the status line.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                bufferedInputStream = new BufferedInputStream(connection.getInputStream());
                str = readStream(bufferedInputStream);
            } else {
                str = "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
            }
        } catch (Exception e) {
            str = e.toString();
        } finally {
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return str;
    }

    public final String readStream(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder result = new StringBuilder();
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // A newline follows every line, including the last, so a one-line reply "{}" comes
                // back as "{}\n", which JSONObject still parses.
                result.append(line).append('\n');
            }
        } catch (IOException e) {
            // A read error keeps the lines read so far, so a cut-off reply can still reach the
            // JSON parser and fail there.
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    @Override
    public ServerConfig doInBackground(String... params) {
        Log.e("AppLog", "doInBackground");
        // params[0] is the base URL. It must not hold a query string of its own, because
        // "?language=" is appended to it directly.
        String urlString = params[0];
        // Locale.toString gives a value such as en_US.
        String language = "?language=" + Locale.getDefault();
        String osVersion = "&osversion=" + Build.VERSION.SDK_INT;
        String appVersion = "&appversion=2";
        String launchNumber = "&launchNumber=" + Prefs.getLaunchNumber(context);
        String aiCut = "&cartoonsdone=" + Prefs.getTotalAiCut(context);
        String purchased = "&purchased=" + BillingManager.isInAppPurchased(context);
        String subId = "&subid=" + BillingManager.getSavedOrderId(context);
        String appId = "&appid=" + context.getPackageName();
        // For example, a base BASE with default prefs gives
        // BASE?language=en_US&osversion=<SDK>&appversion=2&launchNumber=0&cartoonsdone=0, followed
        // by the purchase flag, the saved order id and the package name.
        String urlPath = urlString + language + osVersion + appVersion + launchNumber + aiCut + purchased + subId + appId;
        String urlLog = "URL: " + urlPath;
        // With no network the fetch is skipped, dataString stays null, and the result is null.
        String dataString = NetworkUtils.isNetworkAvailable(context) ? fetchUrl(urlPath) : null;
        String dataLog = "Data: " + dataString;
        ServerConfig config = null;
        if (dataString != null) {
            try {
                // The config is created before parsing. A reply that is not JSON, such as the
                // status line or exception text from fetchUrl, gives null, so no Prefs are written.
                config = new ServerConfig();
                JSONObject jsonObject = new JSONObject(dataString);
                // Keys missing from the reply leave those ServerConfig fields at their defaults,
                // and onPostExecute still writes those defaults to Prefs.
                if (jsonObject.has("cartoonstotal")) {
                    // A key present with the wrong type, such as "cartoonstotal" as a non-numeric
                    // string, throws JSONException and discards the whole config.
                    config.setCartoonsTotal(jsonObject.getInt("cartoonstotal"));
                }
                if (jsonObject.has("rating")) {
                    config.setRating(jsonObject.getBoolean("rating"));
                }
                if (jsonObject.has("watermark")) {
                    config.setWatermark(jsonObject.getBoolean("watermark"));
                }
                if (jsonObject.has("productId")) {
                    config.setProductId(jsonObject.getString("productId"));
                }
                if (jsonObject.has("rewardad")) {
                    config.setRewardAd(jsonObject.getBoolean("rewardad"));
                }
                if (jsonObject.has("popupask")) {
                    config.setPopupAsk(jsonObject.getBoolean("popupask"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                config = null;
            }
        }
        return config;
    }

    /**
     * setServerCall(true) records that a config was received and saved; it is not set when config
     * is null.
     */
    @Override
    public void onPostExecute(ServerConfig config) {
        if (context != null && config != null) {
            Prefs.setCartoonTotal(context, config.getCartoonsTotal());
            Prefs.setWatermark(context, config.isWatermark());
            Prefs.setRating(context, config.isRating());
            Prefs.setServerCall(context, true);
            Prefs.setPopupAsked(context, config.isPopupAsk());
            Prefs.setRewarded(context, config.isRewardAd());
            Prefs.setProductId(context, config.getProductId());
        }
        callback.onResult(config);
    }
}
