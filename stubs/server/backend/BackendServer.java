package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's backend hosts, which can't be had here: the city list, the hot cities
 * and the Alipay and WeChat pay parameters, answered by path and query whatever the host, from
 * cities.txt beside this file and the request. The app reaches it through the JVM's
 * http.proxyHost and http.proxyPort, which {@link #proxyHttp} points at it; no URL of the app
 * changes. Run alone: {@code BackendServer [port]}.
 */
public class BackendServer {

    private final HttpServer server;
    private final List<String> cities = new ArrayList<>();
    private final List<String> hotCities = new ArrayList<>();
    private final Gson gson = new Gson();

    public BackendServer(int port) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                BackendServer.class.getResourceAsStream("cities.txt"), StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            String[] parts = line.trim().split("\\s+");
            if (line.startsWith("#") || parts[0].isEmpty()) {
                continue;
            }
            cities.add(parts[0]);
            if (parts.length > 1 && parts[1].equals("hot")) {
                hotCities.add(parts[0]);
            }
        }
        reader.close();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in on port " + backend.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Sends every http:// request of this JVM's HttpURLConnection to this server. */
    public void proxyHttp() {
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> query = query(uri.getRawQuery());
        String path = uri.getPath();
        Object body;
        if ("getAreaList".equals(query.get("a"))) {
            body = areaList();
        } else if ("getStatic".equals(query.get("a")) && "hotcity".equals(query.get("type"))) {
            body = result(1, null, String.join(";", hotCities));
        } else if (path.endsWith("/weixin/pay/alipay/app_alipay.php")) {
            body = pay(query, true);
        } else if (path.endsWith("/weixin/pay/WxpayAPI/example/jsapi.php")) {
            body = pay(query, false);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Map<String, Object> areaList() {
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = 0; i < cities.size(); i++) {
            Map<String, Object> city = new LinkedHashMap<>();
            city.put("name", cities.get(i));
            city.put("number", i + 1);
            city.put("typeid", 1);
            data.add(city);
        }
        return result(1, null, data);
    }

    /** Alipay's order fields, or WeChat's prepay fields, for the order sn of the given amount. */
    private Map<String, Object> pay(Map<String, String> query, boolean alipay) {
        String sn = query.get("sn");
        String amount = query.get("amount");
        if (sn == null || sn.isEmpty() || !isPositive(amount)) {
            return result(0, "订单号或金额不正确", null);
        }
        Map<String, String> data = new LinkedHashMap<>();
        if (alipay) {
            data.put("partner", "2088000000000000");
            data.put("seller_id", "pay@merchant.example");
            data.put("service", "mobile.securitypay.pay");
            data.put("payment_type", "1");
            data.put("_input_charset", "utf-8");
            data.put("notify_url", "http://merchant.example/weixin/pay/alipay/notify_url.php");
            data.put("out_trade_no", sn);
            data.put("subject", "订单" + sn);
            data.put("body", "订单" + sn);
            data.put("total_fee", amount);
            data.put("sign_type", "RSA");
        } else {
            data.put("appid", "wx0000000000000000");
            data.put("partnerid", "1900000000");
            data.put("prepayid", "wx" + sn);
            data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            data.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            data.put("PACKAGE", "Sign=WXPay");
        }
        // The sign is the SHA-256 hex of the map's toString. Alipay instead expects an RSA
        // signature of the order fields when sign_type is RSA, and WeChat expects a signature made
        // with the merchant key.
        data.put("sign", sign(data.toString()));
        return result(1, null, data);
    }

    private static boolean isPositive(String amount) {
        try {
            return amount != null && new BigDecimal(amount).signum() > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String sign(String fields) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(fields.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> result(int status, String msg, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", status);
        result.put("msg", msg);
        result.put("data", data);
        return result;
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }
}
