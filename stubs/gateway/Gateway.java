/*
 * Stand-in for the payment gateway that Activity_C2P talks to: an HTTPS server, JDK only, on localhost.
 * POST /doc2pbancos gives an open session's C2P banks; POST /doc2plogout closes the session it names.
 * Its TLS key is the app's keystore (src/main/res/raw/keystore.p12); its data is gateway-data.txt beside it.
 * Run it alone from the project's root: java stubs/gateway/Gateway.java [port]   (port 8443 by default)
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Gateway {

    // The same AES keys and ivs as the app's Constantes
    static final String KEY_JSON = "c2pJsonKey2026ve", IV_JSON = "c2pJsonIv2026ve0",
            KEY_STRING = "c2pStrKey2026ve0", IV_STRING = "c2pStrIv2026ve00";

    private final List<String[]> affiliates = new ArrayList<>(), banks = new ArrayList<>();

    /** The sessions closed by a logout, as "u_id|scod" */
    public final Set<String> closed = ConcurrentHashMap.newKeySet();

    private final HttpsServer server;

    public Gateway(int port) throws Exception {
        for (String line : Files.readAllLines(Paths.get("stubs/gateway/gateway-data.txt"))) {
            String[] f = line.split("\\|");
            if (f[0].equals("affiliate")) affiliates.add(f);
            if (f[0].equals("bank")) banks.add(f);
        }
        char[] password = "<keystore-password>".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("src/main/res/raw/keystore.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String answer;
        try {
            if (path.equals("/doc2pbancos")) {
                answer = bancos(body);
            } else if (path.equals("/doc2plogout")) {
                answer = logout(body);
            } else {
                status = 404;
                answer = "Not found: " + path;
            }
        } catch (Exception e) {
            status = 400;
            answer = "Bad request: " + e;
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private String bancos(String body) throws Exception {
        String c_id = field(body, "c_id"), u_id = field(body, "u_id"), scod = field(body, "scod");
        for (String[] a : affiliates) {
            if (a[1].equals(c_id) && a[3].equals(u_id) && a[4].equals(scod)
                    && !closed.contains(u_id + "|" + scod)) {
                if (!a[6].equals("yes")) {
                    return "{\"R\":\"1\",\"M\":\"" + Base64.getEncoder().encodeToString(
                            aes(Cipher.ENCRYPT_MODE, KEY_JSON, IV_JSON, "C2P no habilitado para este afiliado".getBytes(StandardCharsets.UTF_8))) + "\"}";
                }
                StringBuilder list = new StringBuilder();
                for (String[] b : banks) {
                    list.append(list.length() == 0 ? "" : ",").append(String.format(
                            "{\\\"bank_alias\\\":\\\"%s\\\",\\\"bank_code\\\":\\\"%s\\\",\\\"bank_logo\\\":\\\"%s\\\"}", b[1], b[2], b[3]));
                }
                return "{\"R\":\"0\",\"bancos\":\"[" + list + "]\"}";
            }
        }
        return "{\"R\":\"4\"}";
    }

    // The body: 15 characters of device id, then Base64 of the AES-encrypted JSON, whose values are encrypted too
    private String logout(String body) throws Exception {
        String json = new String(aes(Cipher.DECRYPT_MODE, KEY_STRING, IV_STRING, Base64.getDecoder().decode(body.substring(15))), StandardCharsets.UTF_8);
        closed.add(value(json, "u_id") + "|" + value(json, "scod"));
        return "{\"R\":\"0\"}";
    }

    private static String value(String json, String name) throws Exception {
        return new String(aes(Cipher.DECRYPT_MODE, KEY_JSON, IV_JSON, Base64.getDecoder().decode(field(json, name))), StandardCharsets.UTF_8);
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\/", "/") : "";
    }

    private static byte[] aes(int mode, String key, String iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv.getBytes()));
        return cipher.doFinal(data);
    }

    public static void main(String[] args) throws Exception {
        Gateway gateway = new Gateway(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Gateway stand-in on https://localhost:" + gateway.port());
    }
}
