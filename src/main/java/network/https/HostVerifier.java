/*
 * verify takes the peer's first certificate, walks its subject alternative name entries and ORs
 * together a match test for each. DNS entries go to matchesDnsName, and IP entries are compared as
 * text. A parsing or unverified-peer exception leaves the result false, and every rejection is
 * logged with the host name.
 */
package network.https;

import android.util.Log;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * Accepts a host name only when the peer's leaf X.509 certificate lists it among its subject
 * alternative names: a DNS name, where a leading "*." matches exactly one label, or an IP
 * address, which must match exactly. Any other name, or a missing session or certificate, is
 * rejected and logged.
 */
public class HostVerifier implements HostnameVerifier {
    /**
     * GeneralName tag numbers for dNSName and iPAddress, as the JDK puts them in the first slot of
     * each entry.
     */
    private static final int DNS_NAME = 2;
    private static final int IP_ADDRESS = 7;

    @Override
    public boolean verify(String hostname, SSLSession session) {
        boolean ok = false;
        try {
            // The chain starts with the peer's own certificate; a null host or session goes
            // straight to rejection.
            Certificate leaf = hostname != null && session != null ? session.getPeerCertificates()[0] : null;
            Collection<List<?>> names =
                    leaf instanceof X509Certificate ? ((X509Certificate) leaf).getSubjectAlternativeNames() : null;
            if (names != null) {
                for (List<?> name : names) {
                    Object type = name.get(0);
                    // |= keeps the result true once any entry matches; entries of other types add
                    // false.
                    ok |= type.equals(DNS_NAME) && matchesDnsName(hostname, (String) name.get(1))
                            || type.equals(IP_ADDRESS) && hostname.equalsIgnoreCase((String) name.get(1));
                }
            }
        } catch (SSLPeerUnverifiedException | CertificateParsingException e) {
            Log.e("KM", "Peer certificate not readable", e);
        }
        if (!ok) {
            Log.e("KM", "Host name rejected: " + hostname);
        }
        return ok;
    }

    /** Compares ignoring case; a pattern starting with "*." matches one label in its place. */
    private static boolean matchesDnsName(String host, String pattern) {
        if (pattern.startsWith("*.")) {
            int dot = host.indexOf('.');
            // For *.example.com the suffix is .example.com, so a.example.com matches but
            // a.b.example.com and example.com do not; dot > 0 also rejects a host with no dot or a
            // leading one.
            return dot > 0 && host.substring(dot).equalsIgnoreCase(pattern.substring(1));
        }
        return host.equalsIgnoreCase(pattern);
    }
}
