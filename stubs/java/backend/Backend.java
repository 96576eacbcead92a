// A stand-in for the game's backend server (not the real one): a small in-memory HTTPS server that
// answers the SDK's form POSTs to https://mobile.backend.example/mobile_restful/api/<name> when the
// JVM's HTTPS proxy points at it. It is that proxy too: a CONNECT opens a tunnel to its TLS side,
// whose certificate for the host keytool makes at start and the JVM's HTTPS connections trust, as a
// test device trusts its server's. Seed data comes from the class path resource /backend/seed.json;
// users, tokens and balances live in memory and start empty. Balances are in POW; 1 POW = 100 VND.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
    private static final String API = "/mobile_restful/api/";
    private static final String[] SECTIONS = {"gold", "publicBuy", "saleOff", "event"};

    private static final String HOST = "mobile.backend.example";

    private static ServerSocket proxy;
    private static Backend running;

    private final JSONObject seed;
    private final byte[] png;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Set<String> usedCards = new HashSet<>();
    private final Set<String> paidOrders = new HashSet<>();
    private final Set<String> googlePurchases = new HashSet<>();
    private int nextUserId = 1001;
    private int nextInvoiceId = 500001;

    private static class User {
        String id, phone = "", userName = "", fullName = "", email = "", password, token;
        String facebookId, googleId;
        long pow;
        boolean facebookLinked, googleLinked;
        final Set<String> receivedGifts = new HashSet<>();
        final Set<String> usedCodes = new HashSet<>();
    }

    /**
     * Starts the server once per JVM, with its proxy on a free 127.0.0.1 port, and returns that
     * port.
     */
    public static synchronized int start() {
        if (proxy == null) {
            try {
                Backend backend = new Backend();
                SSLContext[] tls = tls();
                InetAddress loopback = InetAddress.getByName("127.0.0.1");
                HttpsServer s = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
                s.setHttpsConfigurator(new HttpsConfigurator(tls[0]));
                s.createContext("/", backend::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "backend")));
                // The dispatcher thread takes the daemon flag of the thread that starts it, so
                // starting from a daemon thread keeps the server from holding the JVM open.
                Thread starter = daemon(s::start, "backend-start");
                starter.start();
                starter.join();
                ServerSocket p = new ServerSocket(0, 50, loopback);
                daemon(() -> {
                    while (true) {
                        try {
                            Socket client = p.accept();
                            daemon(() -> relay(client, s.getAddress()), "backend-proxy").start();
                        } catch (IOException e) {
                            return;
                        }
                    }
                }, "backend-proxy").start();
                HttpsURLConnection.setDefaultSSLSocketFactory(tls[1].getSocketFactory());
                running = backend;
                proxy = p;
            } catch (IOException | JSONException | GeneralSecurityException | InterruptedException e) {
                throw new IllegalStateException("backend: cannot start", e);
            }
        }
        return proxy.getLocalPort();
    }

    /** The seed packages get_package answers with, by section, as a test arranges them. */
    public static JSONObject packages() throws JSONException {
        return running.seed.getJSONObject("packages");
    }

    private static Thread daemon(Runnable work, String name) {
        Thread t = new Thread(work, name);
        t.setDaemon(true);
        return t;
    }

    /**
     * The TLS contexts {server, client}: a self-signed certificate for HOST, made by the JDK's
     * keytool, and a client that trusts it.
     */
    private static SSLContext[] tls() throws IOException, GeneralSecurityException, InterruptedException {
        Path file = Files.createTempFile("backend", ".p12");
        Files.delete(file);
        file.toFile().deleteOnExit();
        char[] password = "backend".toCharArray();
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
                "-keystore", file.toString(), "-storepass", new String(password))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed with " + keytool.exitValue());
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, password);
        SSLContext server = SSLContext.getInstance("TLS", "SunJSSE");
        server.init(keyManagers.getKeyManagers(), null, null);

        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("backend", keys.getCertificate("backend"));
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trustManagers.init(trusted);
        SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
        client.init(null, trustManagers.getTrustManagers(), null);
        return new SSLContext[] {server, client};
    }

    /**
     * One connection to the proxy: a CONNECT is tunnelled to the TLS side; the server answers
     * nothing over plain HTTP.
     */
    private static void relay(Socket client, InetSocketAddress tls) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int last = 0;
            while (last != 0x0D0A0D0A) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.write(b);
                last = last << 8 | b;
            }
            if (!head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ")) {
                c.getOutputStream().write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            try (Socket upstream = new Socket(tls.getAddress(), tls.getPort())) {
                c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                Thread back = daemon(() -> copy(upstream, c), "backend-proxy");
                back.start();
                copy(c, upstream);
                back.join();
            }
        } catch (IOException | InterruptedException e) {
            // the connection ended
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // one side closed
        }
    }

    private Backend() throws IOException, JSONException {
        try (InputStream in = Backend.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) {
                throw new IOException("/backend/seed.json is not on the class path");
            }
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, 0xC8A040);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        png = out.toByteArray();
    }

    /*--------------------------------------
    *   HTTP
    ---------------------------------------*/

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path == null || !path.startsWith(API)) {
                send(exchange, 200, "image/png", png);
                return;
            }
            String body = answer(path.substring(API.length()), readForm(exchange));
            if (body == null) {
                send(exchange, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                String type = body.startsWith("{") || body.startsWith("[") ? "application/json" : "text/plain";
                send(exchange, 200, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=UTF-8", "Server error".getBytes(StandardCharsets.UTF_8));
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

    /** The form fields of the body; a field sent without '=' (a null value) reads as "". */
    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Charset charset = StandardCharsets.ISO_8859_1;
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                    try {
                        charset = Charset.forName(part.substring(8).replace("\"", "").trim());
                    } catch (IllegalArgumentException e) {
                        // unknown charset: keep ISO-8859-1
                    }
                }
            }
        }
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
        }
        return form;
    }

    /*--------------------------------------
    *   Endpoints
    ---------------------------------------*/

    /** The body for endpoint name, or null when there is no such endpoint. */
    private synchronized String answer(String name, Map<String, String> f) throws JSONException {
        switch (name) {
            case "register": return register(f);
            case "login": return login(f);
            case "socialsigin": return socialSignin(f);
            case "validToken": return authorised(f.get("id"), f.get("accessToken")) != null ? "1" : "0";
            case "user_info": return userInfo(f);
            case "updateProfile": return updateProfile(f);
            case "signout": return signout(f);
            case "get_package": return seed.getJSONObject("packages").toString();
            case "getItemList": return getItemList(f);
            case "payable": return payable(f);
            case "pay": return pay(f);
            case "goldTransfer": return goldTransfer(f);
            case "payment": return payment(f);
            case "googleRecharge": return googleRecharge(f);
            case "getEventList": return seed.getJSONArray("events").toString();
            case "getGiftcodes": return getGiftcodes(f);
            case "receiveGiftcode": return receiveGiftcode(f);
            case "gifcode_received": return giftcodeReceived(f);
            case "errorhanding": return errorReport(f);
            default: return null;
        }
    }

    private String register(Map<String, String> f) throws JSONException {
        String phone = f.get("phone"), password = f.get("password");
        JSONArray codes = new JSONArray();
        if (phone == null || password == null) {
            codes.put(0);
        } else {
            if (!phone.matches("\\d{10,11}")) codes.put(2);
            if (password.length() < 6) codes.put(3);
            if (userWith("phone", phone, null) != null) codes.put(4);
        }
        if (codes.length() > 0) {
            return new JSONObject().put("result_code", codes).toString();
        }
        User user = newUser();
        user.phone = phone;
        user.password = password;
        return signedIn(user, new JSONArray().put(1));
    }

    private String login(Map<String, String> f) throws JSONException {
        String identity = f.get("identity"), password = f.get("password");
        for (User u : users.values()) {
            boolean named = identity != null && (!u.phone.isEmpty() && identity.equals(u.phone)
                    || !u.userName.isEmpty() && identity.equalsIgnoreCase(u.userName));
            if (named && u.password != null && u.password.equals(password)) {
                return signedIn(u, 1);
            }
        }
        return new JSONObject().put("result_code", 0).toString();
    }

    private String socialSignin(Map<String, String> f) throws JSONException {
        String socialId = f.getOrDefault("social_ID", ""), type = f.get("social_type");
        boolean facebook = "facebook".equals(type);
        if (socialId.isEmpty()) {
            return new JSONObject().put("result_code", new JSONArray().put(2)).toString();
        }
        if (!facebook && !"google".equals(type)) {
            return new JSONObject().put("result_code", new JSONArray().put(0)).toString();
        }
        User user = null;
        for (User u : users.values()) {
            if (socialId.equals(facebook ? u.facebookId : u.googleId)) user = u;
        }
        if (user == null) {
            user = newUser();
            user.fullName = f.getOrDefault("fullName", "");
            if (facebook) user.facebookId = socialId; else user.googleId = socialId;
        }
        if (facebook) user.facebookLinked = true; else user.googleLinked = true;
        return signedIn(user, new JSONArray().put(1));
    }

    private String userInfo(Map<String, String> f) throws JSONException {
        User u = authorised(f.get("userId"), f.get("accessToken"));
        if (u == null) return "0";
        return new JSONObject().put("userPublicID", u.id).put("userName", u.userName)
                .put("fullName", u.fullName).put("phone", u.phone).put("email", u.email)
                .put("facebookLinked", u.facebookLinked).put("googleLinked", u.googleLinked)
                .put("userPow", u.pow).put("activation", 0).toString();
    }

    private String updateProfile(Map<String, String> f) {
        User u = authorised(f.get("userId"), f.get("accessToken"));
        if (u == null) return "[0]";
        String userName = f.getOrDefault("userName", ""), fullName = f.getOrDefault("fullName", "");
        String phone = f.getOrDefault("phone", ""), email = f.getOrDefault("email", "");
        JSONArray codes = new JSONArray();
        if (!userName.isEmpty() && !userName.matches("[A-Za-z0-9_]{4,20}")) codes.put(2);
        if (fullName.trim().isEmpty()) codes.put(3);
        if (!phone.isEmpty() && !phone.matches("\\d{10,11}")) codes.put(4);
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) codes.put(5);
        if (!email.isEmpty() && userWith("email", email, u) != null) codes.put(6);
        if (!userName.isEmpty() && userWith("userName", userName, u) != null) codes.put(7);
        if (!phone.isEmpty() && userWith("phone", phone, u) != null) codes.put(8);
        if (codes.length() > 0) return codes.toString();
        u.userName = userName;
        u.fullName = fullName;
        u.phone = phone;
        u.email = email;
        return "[1]";
    }

    private String signout(Map<String, String> f) {
        User u = users.get(f.get("userId"));
        if (u == null) return "0";
        u.token = null;
        return "1";
    }

    private String getItemList(Map<String, String> f) throws JSONException {
        JSONArray items = seed.getJSONObject("items").optJSONArray(f.getOrDefault("packageId", ""));
        return items != null ? items.toString() : "[]";
    }

    private String payable(Map<String, String> f) throws JSONException {
        User u = authorised(f.get("userId"), f.get("accessToken"));
        long price = price(f.get("packageId"));
        if (u == null || price < 0) return "3";
        return u.pow >= price ? "1" : "2";
    }

    private String pay(Map<String, String> f) throws JSONException {
        User u = authorised(f.get("userId"), f.get("accessToken"));
        long price = price(f.get("packageId"));
        if (u == null || price < 0) return new JSONObject().put("resultCode", 3).toString();
        if (u.pow < price) return new JSONObject().put("resultCode", 2).toString();
        u.pow -= price;
        return new JSONObject().put("resultCode", 1).put("invoiceId", String.valueOf(nextInvoiceId++)).toString();
    }

    private String goldTransfer(Map<String, String> f) {
        User u = authorised(f.get("userId"), f.get("accessToken"));
        if (u == null) return "-1";
        String orderId = f.getOrDefault("orderId", ""), amount = f.getOrDefault("amount", "");
        if (!amount.matches("\\d{1,15}") || paidOrders.contains(orderId)) return "0";
        // VND to POW, rounded up: a part of a POW is charged as a whole one.
        long pow = (Long.parseLong(amount) + 99) / 100;
        if (u.pow < pow) return "0";
        u.pow -= pow;
        paidOrders.add(orderId);
        return "1";
    }

    private String payment(Map<String, String> f) throws JSONException {
        User u = users.get(f.get("userId"));
        JSONArray cards = seed.getJSONArray("cards");
        for (int i = 0; u != null && i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            if (card.getString("number").equals(f.get("cardNumber")) && card.getString("serial").equals(f.get("cardSerial"))
                    && card.getString("type").equals(f.get("cardType")) && usedCards.add(card.getString("number"))) {
                long value = card.getLong("value");
                u.pow += value / 100;
                return new JSONObject().put("resultCode", 1).put("amount", value).toString();
            }
        }
        return new JSONObject().put("resultCode", 0).toString();
    }

    private String googleRecharge(Map<String, String> f) {
        User u = users.get(f.get("userId"));
        String amount = f.getOrDefault("amount", ""), data = f.getOrDefault("data", "");
        if (u == null || !amount.matches("\\d{1,15}") || data.isEmpty() || !googlePurchases.add(data)) return "0";
        u.pow += Long.parseLong(amount) / 100;
        return "1";
    }

    private String getGiftcodes(Map<String, String> f) throws JSONException {
        User u = users.get(f.get("userId"));
        JSONArray gifts = seed.getJSONArray("gifts"), list = new JSONArray();
        for (int i = 0; u != null && i < gifts.length(); i++) {
            JSONObject gift = gifts.getJSONObject(i);
            if (!u.receivedGifts.contains(gift.getString("gift_id"))) {
                list.put(new JSONObject().put("name", gift.getString("name")).put("gift_id", gift.getString("gift_id")));
            }
        }
        return list.toString();
    }

    private String receiveGiftcode(Map<String, String> f) throws JSONException {
        User u = users.get(f.get("userId"));
        JSONArray gifts = seed.getJSONArray("gifts");
        for (int i = 0; u != null && i < gifts.length(); i++) {
            String giftId = gifts.getJSONObject(i).getString("gift_id");
            if (giftId.equals(f.get("giftId"))) {
                return u.receivedGifts.add(giftId) ? "1" : "0";
            }
        }
        return "0";
    }

    private String giftcodeReceived(Map<String, String> f) throws JSONException {
        User u = users.get(f.get("identity"));
        String typed = f.getOrDefault("gift_code", "").trim();
        JSONArray codes = seed.getJSONArray("giftCodes");
        for (int i = 0; u != null && i < codes.length(); i++) {
            String code = codes.getString(i);
            if (code.equalsIgnoreCase(typed) && u.usedCodes.add(code)) {
                return new JSONObject().put("result_code", 1).toString();
            }
        }
        return new JSONObject().put("result_code", 0).toString();
    }

    private String errorReport(Map<String, String> f) {
        System.out.println("backend: error report: " + f.getOrDefault("message", ""));
        return "1";
    }

    /*--------------------------------------
    *   Helpers
    ---------------------------------------*/

    private User newUser() {
        User user = new User();
        user.id = String.valueOf(nextUserId++);
        users.put(user.id, user);
        return user;
    }

    /** Gives the user a fresh token and answers {"result_code":code,"id":..,"accessToken":..}. */
    private static String signedIn(User user, Object code) throws JSONException {
        user.token = UUID.randomUUID().toString().replace("-", "");
        return new JSONObject().put("result_code", code).put("id", user.id).put("accessToken", user.token).toString();
    }

    /** The user of userId when token is its current token, else null. */
    private User authorised(String userId, String token) {
        User u = userId == null ? null : users.get(userId);
        return u != null && u.token != null && u.token.equals(token) ? u : null;
    }

    /** A user other than except whose field ("phone", "email" or "userName") equals value. */
    private User userWith(String field, String value, User except) {
        for (User u : users.values()) {
            String v = field.equals("phone") ? u.phone : field.equals("email") ? u.email : u.userName;
            if (u != except && !v.isEmpty() && v.equalsIgnoreCase(value)) return u;
        }
        return null;
    }

    /** The price in POW of a seed package (gold: pow_amount, others: price2), or -1. */
    private long price(String packageId) throws JSONException {
        JSONObject packages = seed.getJSONObject("packages");
        for (String section : SECTIONS) {
            JSONArray list = packages.getJSONArray(section);
            for (int i = 0; i < list.length(); i++) {
                JSONObject p = list.getJSONObject(i);
                if (p.getString("package_id").equals(packageId)) {
                    return Long.parseLong(p.getString(section.equals("gold") ? "pow_amount" : "price2"));
                }
            }
        }
        return -1;
    }
}
