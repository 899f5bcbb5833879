// Stand-in for the app's real servers (cartoon, cut, assets, config), run locally by tests and the start command.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ProcessBuilder.Redirect;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * HTTP and HTTPS server on 127.0.0.1 (ephemeral ports) answering the app's requests:
 * POST /cartoon?type=N (photo in, cartoon JPEG out; 474 for a flat photo, 400 if undecodable),
 * POST /cut (image in, PNG with the background transparent out), GET /assets/NAME (files of the
 * folder named by system property standin.assets, default stubs/server/assets) and GET or POST
 * .../cartooncameralaunch (the {@link #config} map as JSON). HTTPS uses a self-signed certificate
 * made once per JVM with the JDK's keytool; {@link #clientSslContext()} trusts exactly it.
 */
public final class StandInServer {
    private static final char[] PASS = "standin".toCharArray();
    private static final Pattern TYPE = Pattern.compile("(?:^|&)type=([^&]*)");
    private static KeyStore keys;

    /** Values the config endpoint replies; tests may change them. */
    public final Map<String, Object> config = Collections.synchronizedMap(new LinkedHashMap<>());
    private final HttpServer http;
    private final HttpsServer https;
    private final SSLContext clientSsl;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        return t;
    });

    private StandInServer() throws Exception {
        config.put("cartoonstotal", 5);
        config.put("rating", true);
        config.put("watermark", true);
        config.put("productId", "cartoon.subscription.weekly01");
        config.put("rewardad", true);
        config.put("popupask", false);
        KeyStore ks = keyStore();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        SSLContext serverSsl = SSLContext.getInstance("TLS");
        serverSsl.init(kmf.getKeyManagers(), null, null);
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("standin", ks.getCertificate("standin"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        clientSsl = SSLContext.getInstance("TLS");
        clientSsl.init(null, tmf.getTrustManagers(), null);

        InetSocketAddress local = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0);
        http = HttpServer.create(local, 0);
        https = HttpsServer.create(local, 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverSsl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::handle);
            server.setExecutor(pool);
            server.start();
        }
    }

    public static StandInServer start() throws Exception {
        return new StandInServer();
    }

    public String httpBase() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String httpsBase() {
        return "https://127.0.0.1:" + https.getAddress().getPort() + "/";
    }

    /** A client context that trusts only this server's self-signed certificate. */
    public SSLContext clientSslContext() {
        return clientSsl;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    /** Makes (once) an RSA key pair with a certificate for 127.0.0.1 and localhost via keytool. */
    private static synchronized KeyStore keyStore() throws Exception {
        if (keys == null) {
            Path file = Files.createTempFile("standin", ".p12");
            Files.delete(file);
            String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-keystore", file.toString(),
                    "-storetype", "PKCS12", "-storepass", new String(PASS), "-alias", "standin",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=127.0.0.1",
                    "-ext", "san=ip:127.0.0.1,dns:localhost")
                    .redirectErrorStream(true).redirectOutput(Redirect.DISCARD).start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed: " + p.exitValue());
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(file)) {
                ks.load(in, PASS);
            }
            Files.delete(file);
            keys = ks;
        }
        return keys;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equals(ex.getRequestMethod());
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.endsWith("/cartooncameralaunch") && (post || "GET".equals(ex.getRequestMethod()))) {
                reply(ex, 200, "application/json", json().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/assets/") && !post) {
                asset(ex, path.substring("/assets/".length()));
            } else if ((path.equals("/cartoon") || path.equals("/cut")) && post) {
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(body));
                if (img == null) {
                    reply(ex, 400, null, new byte[0]);
                } else if (path.equals("/cut")) {
                    reply(ex, 200, "image/png", encode(Filters.cut(img), "png"));
                } else {
                    Matcher m = TYPE.matcher(String.valueOf(ex.getRequestURI().getRawQuery()));
                    BufferedImage out = Filters.cartoon(img, m.find() ? Integer.parseInt(m.group(1)) : 0);
                    reply(ex, out == null ? 474 : 200, "image/jpeg", out == null ? new byte[0] : encode(out, "jpeg"));
                }
            } else {
                reply(ex, 404, null, new byte[0]);
            }
        } catch (RuntimeException e) {
            reply(ex, e instanceof NumberFormatException ? 400 : 500, null, new byte[0]);
        } finally {
            ex.close();
        }
    }

    /** Sends a file of the assets folder; names with a path separator or a leading dot are refused. */
    private void asset(HttpExchange ex, String name) throws IOException {
        Path dir = Path.of(System.getProperty("standin.assets", "stubs/server/assets"));
        Path file = dir.resolve(name);
        if (name.isEmpty() || name.startsWith(".") || name.contains("/") || name.contains("\\") || !Files.isRegularFile(file)) {
            reply(ex, 404, null, new byte[0]);
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        reply(ex, 200, bytes.length > 0 && bytes[0] == (byte) 0x89 ? "image/png" : "image/jpeg", bytes);
    }

    /** The config map as a JSON object: strings quoted, other values as their text. */
    private String json() {
        StringBuilder sb = new StringBuilder("{");
        synchronized (config) {
            for (Map.Entry<String, Object> e : config.entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(quote(e.getKey())).append(':');
                sb.append(e.getValue() instanceof String ? quote((String) e.getValue()) : String.valueOf(e.getValue()));
            }
        }
        return sb.append("}\n").toString();
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static byte[] encode(BufferedImage img, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
