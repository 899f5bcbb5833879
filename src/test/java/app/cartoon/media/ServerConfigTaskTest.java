/*
 * Drives ServerConfigTask against the server StandInSetup.start returns, checks what the task
 * writes into Prefs, and then checks HostVerifier against a live TLS session. fetch runs the task
 * on AsyncTask's thread pool and pumps the main looper until the callback fires, because the
 * callback only runs when the main looper is idled. The tests change the server's shared config
 * map and restore a saved copy in finally, so later tests see the original reply.
 */
package app.cartoon.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import com.km.cartooncamera.MainActivity;
import com.km.cartooncamera.StandInSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Socket;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.SSLSocket;

import app.cartoon.core.server.model.ServerConfig;
import network.https.HostVerifier;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ServerConfig fetch(String url) throws Exception {
        // One-element arrays let the lambda pass results out, because captured locals must be
        // effectively final.
        ServerConfig[] result = new ServerConfig[1];
        boolean[] done = new boolean[1];
        new ServerConfigTask(app, c -> {
            result[0] = c;
            done[0] = true;
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        // Polls up to 500 times at 20 ms, about ten seconds, idling the main looper each round so
        // the posted callback can run; if it never runs, the assertion fails instead of hanging.
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done[0]);
        return result[0];
    }

    private void assertPrefs(int total, boolean watermark, boolean popup, boolean reward, String productId) {
        assertEquals(total, Prefs.getCartoonTotal(app));
        assertEquals(watermark, Prefs.isWatermark(app));
        assertEquals(popup, Prefs.isPopupAsked(app));
        assertEquals(reward, Prefs.isRewarded(app));
        assertEquals(productId, Prefs.getProductId(app));
        // Every check also expects the server-call flag to be set.
        assertTrue(Prefs.isServerCall(app));
    }

    @Test
    public void httpsConfigIsStoredInPrefs() throws Exception {
        StandInServer server = StandInSetup.start();
        // The copy is taken before any change and put back in finally, so a failed assertion
        // cannot leak these values into other tests.
        Map<String, Object> saved = new LinkedHashMap<>(server.config);
        try {
            server.config.put("cartoonstotal", 7);
            server.config.put("watermark", false);
            server.config.put("popupask", true);
            server.config.put("productId", "cartoon.subscription.monthly");
            ServerConfig config = fetch(MainActivity.configUrl);
            // This test does not set rating, so the true value comes from the server's own config.
            assertTrue(config.isRating());
            assertPrefs(7, false, true, true, "cartoon.subscription.monthly");
        } finally {
            server.config.putAll(saved);
        }
    }

    @Test
    public void partialReplyStoresDefaultsForMissingKeysAndNonJsonOrErrorReplyStoresNothing() throws Exception {
        StandInServer server = StandInSetup.start();
        Map<String, Object> saved = new LinkedHashMap<>(server.config);
        try {
            // After clearing, only the two keys below remain, so the rest fall back to the task's
            // defaults: watermark true, popup false and product id null.
            server.config.clear();
            server.config.put("cartoonstotal", 8);
            server.config.put("rewardad", true);
            fetch(MainActivity.configUrl);
            assertPrefs(8, true, false, true, null);

            // Setting watermark to false first shows that the failed fetches below leave prefs
            // untouched, because it is still false afterwards.
            Prefs.setWatermark(app, false);
            // A PNG body is not JSON and "missing" gets an error reply; both deliver null to the
            // callback.
            assertNull(fetch(server.httpsBase() + "assets/01-droplet.png"));
            assertNull(fetch(server.httpsBase() + "missing"));
            assertPrefs(8, false, false, true, null);
        } finally {
            server.config.clear();
            server.config.putAll(saved);
        }
    }

    @Test
    public void hostVerifierChecksCertificateNamesNotTheDialledName() throws Exception {
        StandInServer server = StandInSetup.start();
        int port = new URL(server.httpsBase()).getPort();
        // Dialled as evil.example, so the session's peer host is a name the certificate lacks.
        try (SSLSocket socket = (SSLSocket) server.clientSslContext().getSocketFactory()
                .createSocket(new Socket("127.0.0.1", port), "evil.example", port, true)) {
            // The handshake has to complete before getSession holds the peer certificates that
            // verify inspects.
            socket.startHandshake();
            // verify passes for a name the certificate carries and fails for the dialled name, so
            // its answer comes from the certificate and not from the session's peer host.
            assertTrue(new HostVerifier().verify("127.0.0.1", socket.getSession()));
            assertFalse(new HostVerifier().verify("evil.example", socket.getSession()));
        }
    }
}
