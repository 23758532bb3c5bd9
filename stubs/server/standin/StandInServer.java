package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's two servers, which are not on these machines: the control server
 * (control.example: the config for a bundle, and the ad image) and the phone lookup API
 * (api.example). One HTTPS server on 127.0.0.1:443, which stubs/hosts maps both names to.
 * Its data lies in stubs/data.
 */
public class StandInServer implements HttpHandler {

    private static final String DATA = "stubs/data/";
    private static final char[] PASSWORD = "changeit".toCharArray();

    public static HttpsServer start() throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", new StandInServer());
        server.start();
        return server;
    }

    /**
     * TLS with the keystore that the build makes, for this server and the tests' own.
     */
    public static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/standin.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> fields = fields(exchange.getRequestURI().getRawQuery() + "&"
                + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        byte[] body = null;
        if (path.equals("/ad.png")) {
            body = Files.readAllBytes(Paths.get(DATA + "ad.png"));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else if (path.equals("/index.php") && "/api/api/appconfig".equals(fields.get("s"))) {
            body = config(fields.get("bundle"));
        } else if (path.equals("/app/connet.php") && "toolphone".equals(fields.get("action"))) {
            body = lookup(fields.get("p"));
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body == null ? new byte[0] : body);
        }
    }

    /**
     * {"data": {...}} with the config stored for the bundle, or null where none is stored.
     */
    private static byte[] config(String bundle) throws IOException {
        JsonElement config = JsonParser.parseReader(Files.newBufferedReader(Paths.get(DATA + "appconfig.json")))
                .getAsJsonObject().get(String.valueOf(bundle));
        if (config == null) {
            return null;
        }
        JsonObject answer = new JsonObject();
        answer.add("data", config);
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Looks the number up by its first seven digits in the segment table, whose header names the
     * fields of the answer's text.
     */
    private static byte[] lookup(String number) throws IOException {
        List<String> rows = Files.readAllLines(Paths.get(DATA + "segments.csv"));
        String[] keys = rows.get(0).split(",");
        JsonObject answer = new JsonObject();
        answer.addProperty("status", false);
        for (String row : rows.subList(1, rows.size())) {
            String[] values = row.split(",");
            if (number != null && number.length() >= 7 && number.substring(0, 7).equals(values[0])) {
                JsonObject text = new JsonObject();
                for (int i = 0; i < keys.length; i++) {
                    text.addProperty(keys[i], values[i]);
                }
                answer.addProperty("status", true);
                answer.add("text", text);
            }
        }
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The fields of the query and of the form, decoded.
     */
    private static Map<String, String> fields(String encoded) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded.split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) {
                fields.put(URLDecoder.decode(field[0], "UTF-8"), URLDecoder.decode(field[1], "UTF-8"));
            }
        }
        return fields;
    }
}
