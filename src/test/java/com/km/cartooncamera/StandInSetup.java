package com.km.cartooncamera;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import app.aicut.core.network.CartoonRequest;
import app.base.lib.task.CartoonifyTask;
import app.cartoon.media.EffectCatalog;
import standin.StandInServer;

/**
 * Starts the stand-in server once per test JVM and points the app's server settings at it.
 */
public final class StandInSetup {
    public static StandInServer server;

    /**
     * The server is created only on the first call, but the TLS defaults and the four static URLs
     * are reset on every call, which restores any a test changed. synchronized stops two callers
     * from starting two servers. Three URLs use the HTTP base and the launch config uses the HTTPS
     * base, so the client SSL context must be installed as the default.
     */
    public static synchronized StandInServer start() throws Exception {
        if (server == null) {
            server = StandInServer.start();
        }
        SSLContext.setDefault(server.clientSslContext());
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSslContext().getSocketFactory());
        CartoonifyTask.serverUrl = server.httpBase() + "cartoon";
        CartoonRequest.serverUrl = server.httpBase() + "cut";
        EffectCatalog.baseUrl = server.httpBase() + "assets/";
        MainActivity.configUrl = server.httpsBase() + "cartooncameralaunch";
        return server;
    }
}
