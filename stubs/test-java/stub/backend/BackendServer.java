/*
 * Replacement backend (stubs/): a stand-in for the app's backend server, which can't be had here.
 * It speaks the REST wire format of the app's library over HTTPS on 127.0.0.1 (port: system
 * property stub.port, default 18443, as res/values/strings.xml says): POST /{service}/{operation}
 * with {"arguments":[{"name":value},...]}, answered {"results":[{"name":value},...],"state":"1000",
 * "stateDescribe":"succeed"}, results in the order of the call's out parameters, or a state other
 * than "1000" when the call fails. Services: loginService (sessions), customService (the orders of
 * Orders), commonService (versions and downloads of Downloads), icCardService (CardOperations).
 * Its certificate is self-signed, made with keytool when missing at target/stub-server.jks
 * (password changeit), which the app's JVM trusts through -Djavax.net.ssl.trustStore.
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stub.backend.BackendServer
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    /** One operation: answers its results, by out parameter name in their order, or throws to fail. */
    interface Operation {
        Map<String, Object> call(Call call) throws Exception;
    }

    /** An incoming call: its arguments by name, and the exchange it came in (headers, cookies). */
    public static class Call {
        public final Map<String, Object> args;
        public final HttpExchange exchange;

        Call(Map<String, Object> args, HttpExchange exchange) {
            this.args = args;
            this.exchange = exchange;
        }

        public String arg(String name) {
            Object value = args.get(name);
            return value == null ? null : String.valueOf(value);
        }

        /** The session token of the cookie that login set, or null. */
        String session() {
            for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
                for (String cookie : header.split(";")) {
                    if (cookie.trim().startsWith(SESSION + "=")) return cookie.trim().substring(SESSION.length() + 1);
                }
            }
            return null;
        }
    }

    static final String SESSION = "SESSION";
    static final String PASSWORD = "changeit";

    /** The orders the server holds: tests put theirs here and read them back. */
    public final Orders orders = new Orders();
    /** Live sessions: token to the openId of the signed-in user. */
    final Map<String, String> sessions = Collections.synchronizedMap(new HashMap<>());
    /** The versions and files the server offers. */
    public final Downloads downloads;
    /** The IC-card service and its card logic. */
    public final CardOperations card = new CardOperations(this);
    private final Map<String, Operation> operations = new HashMap<>();
    private HttpsServer server;

    /** A server holding the data of stubs/data (or of the directory in system property stub.data). */
    public BackendServer() throws IOException {
        Path data = Paths.get(System.getProperty("stub.data", "stubs/data"));
        orders.load(data.resolve("orders.json"));
        downloads = new Downloads(data);
        operations.put("loginService/login", this::login);
        operations.put("loginService/isLogin", this::isLogin);
        operations.put("loginService/logout", this::logout);
        operations.put("customService/getReChargeRecord", c -> results("preloaderRecords",
                orders.unwritten(c.arg("institutionCode"), c.arg("cardNo"))));
        operations.put("customService/getICcardRecords", c -> results("rechargeRecords",
                orders.written(c.arg("institutionCode"), "cardNo", c.arg("cardNo"), c.arg("interval"))));
        operations.put("customService/getCustomerRecords", this::customerRecords);
        operations.put("commonService/updateVersion", this::updateVersion);
        operations.put("icCardService/requestReadCardValue", card::requestReadCardValue);
        operations.put("icCardService/requestRechargeICCardValue", card::requestRechargeICCardValue);
        operations.put("icCardService/confirmRechargeICCardValue", card::confirmRechargeICCardValue);
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = new BackendServer().start(Integer.getInteger("stub.port", 18443));
        System.out.println("Replacement backend on https://127.0.0.1:" + backend.server.getAddress().getPort());
        Thread.currentThread().join();
    }

    /** Starts serving on 127.0.0.1 at the port (0 for any free one); makes the certificate when missing. */
    public BackendServer start(int port) throws Exception {
        File keyStore = new File(System.getProperty("stub.keystore", "target/stub-server.jks"));
        if (!keyStore.exists()) makeKeyStore(keyStore);
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private static void makeKeyStore(File keyStore) throws Exception {
        keyStore.getAbsoluteFile().getParentFile().mkdirs();
        // The library's Apache client checks the certificate against the name 127.0.0.1 resolves
        // back to (e.g. localhost), HttpsURLConnection against the address itself: both are in it.
        String name = InetAddress.getByAddress(new byte[] {127, 0, 0, 1}).getHostName();
        String san = "san=ip:127.0.0.1,dns:localhost" + (name.matches("localhost|[0-9.]+") ? "" : ",dns:" + name);
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stub-server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=127.0.0.1", "-ext", san, "-keystore", keyStore.getPath(),
                "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed to make " + keyStore);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String operation = path.substring(path.lastIndexOf('/') + 1);
            String softType = null;
            for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                if (pair.startsWith("softType=")) softType = pair.substring("softType=".length());
            }
            byte[] file = path.equals("/commonService/" + operation) ? downloads.file(operation, softType) : null;
            if (file != null) {
                send(exchange, 200, "application/octet-stream", file);
                return;
            }
            Operation op = operations.get(path.substring(1));
            if (op == null) {
                send(exchange, 404, "text/plain", ("no operation " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            try {
                List<Object> results = new ArrayList<>();
                Map<String, Object> args = Json.arguments(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                op.call(new Call(args, exchange)).forEach((name, value) -> results.add(results(name, value)));
                answer.put("results", results);
                answer.put("state", "1000");
                answer.put("stateDescribe", "succeed");
            } catch (Exception e) {
                answer.put("results", List.of());
                answer.put("state", "9999");
                answer.put("stateDescribe", String.valueOf(e.getMessage()));
            }
            send(exchange, 200, "text/plain; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Results from name, value pairs, in their order. */
    static Map<String, Object> results(Object... namesAndValues) {
        Map<String, Object> results = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) results.put((String) namesAndValues[i], namesAndValues[i + 1]);
        return results;
    }

    /** login {authCode, openId}: a new session for that user; its token is the answer and the cookie. */
    private Map<String, Object> login(Call call) {
        String openId = call.arg("openId");
        if (call.arg("authCode") == null || call.arg("authCode").isEmpty() || openId == null || openId.isEmpty()) {
            throw new IllegalArgumentException("login needs an authCode and an openId");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, openId);
        call.exchange.getResponseHeaders().add("Set-Cookie", SESSION + "=" + token + "; Path=/");
        return results("authToken", token);
    }

    /** isLogin {Token}: whether the session is live; a live one gets its cookie again (e.g. after the app restarts). */
    private Map<String, Object> isLogin(Call call) {
        boolean live = sessions.containsKey(call.arg("Token"));
        if (live) call.exchange.getResponseHeaders().add("Set-Cookie", SESSION + "=" + call.arg("Token") + "; Path=/");
        return results("isLogin", live);
    }

    /** logout {Token}: ends that session. */
    private Map<String, Object> logout(Call call) {
        if (sessions.remove(call.arg("Token")) == null) throw new IllegalArgumentException("no session for this token");
        return results();
    }

    /** getCustomerRecords {institutionCode, openId, interval}: the records of the user the session cookie names. */
    private Map<String, Object> customerRecords(Call call) {
        String openId = sessions.get(call.session());
        if (openId == null) throw new IllegalStateException("not signed in");
        return results("rechargeRecords", orders.written(call.arg("institutionCode"), "openId", openId, call.arg("interval")));
    }

    /** updateVersion {version, versionType}: empty when the version is the latest, else where to fetch the latest. */
    private Map<String, Object> updateVersion(Call call) {
        String type = call.arg("versionType");
        boolean older = Downloads.older(call.arg("version"), downloads.latest(type));
        String host = call.exchange.getRequestHeaders().getFirst("Host");
        return results("url", older ? "https://" + host + "/commonService/" + Downloads.operation(type) : "");
    }
}
