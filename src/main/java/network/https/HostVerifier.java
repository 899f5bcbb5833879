package network.https;

import android.util.Log;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts a host name only when it is the host the TLS session was opened to (the session's peer
 * host); any other name, or a missing session, is rejected.
 */
public class HostVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        boolean ok = hostname != null && session != null && hostname.equalsIgnoreCase(session.getPeerHost());
        if (!ok) {
            Log.e("KM", "Host name rejected: " + hostname);
        }
        return ok;
    }
}
