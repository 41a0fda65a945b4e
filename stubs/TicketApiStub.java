/*
 * Stand-in for the ticket API that the app calls (the real server cannot be had here).
 * A small working replacement on the JDK's com.sun.net.httpserver: http on 127.0.0.1:80 and
 * https on 127.0.0.1:443, one handler for every host name in stubs/hosts. Answers are computed
 * from stubs/data.json and the request; users, profiles, orders and contact messages change in
 * memory for the run. Surefire starts it once per test JVM as a JUnit RunListener (pom.xml).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.runner.notification.RunListener;

public class TicketApiStub extends RunListener {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ssZ";
    private static boolean started;

    private JSONObject data;
    private final List<String> contactMessages = new ArrayList<>();

    public TicketApiStub() throws Exception {
        synchronized (TicketApiStub.class) {
            if (started) return;
            started = true;
        }
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", this::handle);
        http.start();

        char[] password = System.getProperty("stub.storepass").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.start();
        System.out.println("[api stand-in] listening on 127.0.0.1:80 (http) and 127.0.0.1:443 (https)");
        // One https request now, before Robolectric puts Conscrypt first among the security
        // providers: the JDK's TLS classes initialise with its own providers, as they must.
        javax.net.ssl.HttpsURLConnection warmUp = (javax.net.ssl.HttpsURLConnection)
                new java.net.URL("https://tickets.example/locations/json.html?q=").openConnection();
        warmUp.getInputStream().readAllBytes();
        warmUp.disconnect();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, List<String>> params = parse(exchange.getRequestURI().getRawQuery());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parse(body));
        }
        int status = 200;
        Object answer;
        try {
            answer = route(exchange.getRequestURI().getPath(), exchange.getRequestMethod(), params, body);
            if (answer == null) {
                status = 404;
                answer = new JSONObject().put("error", "not found");
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            answer = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        System.out.println("[api stand-in] " + exchange.getRequestMethod() + " "
                + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI() + " -> " + status + " "
                + (bytes.length > 300 ? new String(bytes, 0, 300, StandardCharsets.UTF_8) + "…" : answer));
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(String path, String method, Map<String, List<String>> p, String body) throws JSONException {
        switch (path) {
            case "/api/v_1.0/login.php":
                if (method.equals("POST")) return contact(body);
                return login(one(p, "email"), one(p, "password"));
            case "/api/v_1.0/register.php": return register(p);
            case "/api/v_1.0/profile.php": return profile(Integer.parseInt(one(p, "id")));
            case "/api/v_1.0/update_profile.php": return updateProfile(p);
            case "/locations/json.html": return cities(one(p, "q"));
            case "/api/v_1.0/search.php": return search(Integer.parseInt(one(p, "from")), Integer.parseInt(one(p, "to")));
            case "/api/v_1.0/search_return.php": return searchReturn(p);
            case "/api/v_1.0/ticket_types.php": return data.getJSONObject("ticket_types").optJSONArray(one(p, "sid")) == null
                    ? new JSONArray() : data.getJSONObject("ticket_types").getJSONArray(one(p, "sid"));
            case "/api/v_1.0/create_order.php": return createOrder(p);
            case "/api/v_1.0/orders.php": return orders(p);
            case "/api/v_1.0/cancel_order.php": return cancelOrder(Integer.parseInt(one(p, "order_id")));
            case "/api/v_1.0/test_1.php": return new JSONObject().put("page", one(p, "page"));
            default: return null;
        }
    }

    private JSONObject contact(String body) throws JSONException {
        JSONObject message = new JSONObject(body);
        for (String key : new String[] {"name", "email", "phone", "message"}) message.getString(key);
        contactMessages.add(message.toString());
        return new JSONObject().put("received", true).put("messages", contactMessages.size());
    }

    private JSONObject login(String email, String password) throws JSONException {
        JSONObject user = findUser("email", email);
        if (user != null && user.getString("password").equals(password)) {
            return new JSONObject().put("id", user.getInt("id"));
        }
        return new JSONObject().put("id", JSONObject.NULL).put("error", "incorrect email or password");
    }

    private JSONObject register(Map<String, List<String>> p) throws JSONException {
        if (findUser("email", one(p, "email")) != null) return new JSONObject().put("duplicate_user", true);
        JSONArray users = data.getJSONArray("users");
        int id = users.getJSONObject(users.length() - 1).getInt("id") + 1;
        users.put(new JSONObject().put("id", id).put("email", one(p, "email")).put("password", one(p, "password"))
                .put("name", one(p, "name")).put("surname", one(p, "surname")).put("mobile", one(p, "mobile"))
                .put("birth", ""));
        return new JSONObject().put("duplicate_user", false).put("id", id);
    }

    private JSONObject profile(int id) throws JSONException {
        JSONObject user = findUser("id", String.valueOf(id));
        if (user == null) return null;
        JSONObject answer = new JSONObject();
        for (String key : new String[] {"email", "name", "surname", "mobile", "birth"}) answer.put(key, user.get(key));
        return answer;
    }

    private JSONObject updateProfile(Map<String, List<String>> p) throws JSONException {
        JSONObject user = findUser("id", one(p, "clientid"));
        if (user == null) return new JSONObject().put("is_updated", false);
        for (String key : new String[] {"name", "surname", "email"}) {
            if (one(p, key).trim().isEmpty()) return new JSONObject().put("is_updated", false);
        }
        String birth = one(p, "birth");
        try {
            // An empty birth stays unknown, as a new registration stores it.
            if (!birth.isEmpty()) birth = new SimpleDateFormat(DATE_TIME, Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birth));
        } catch (java.text.ParseException e) {
            return new JSONObject().put("is_updated", false);
        }
        for (String key : new String[] {"name", "surname", "mobile", "email"}) user.put(key, one(p, key));
        user.put("birth", birth);
        return new JSONObject().put("is_updated", true);
    }

    private JSONObject cities(String q) throws JSONException {
        JSONObject answer = new JSONObject();
        String prefix = q.toLowerCase(Locale.ROOT);
        JSONArray cities = data.getJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.getJSONObject(i);
            if (!prefix.isEmpty() && city.getString("name").toLowerCase(Locale.ROOT).startsWith(prefix)) {
                answer.put(String.valueOf(city.getInt("id")), new JSONObject().put("catalogueid", city.getInt("id"))
                        .put("name", city.getString("name")).put("category", city.getString("category")));
            }
        }
        return answer;
    }

    private JSONArray search(int from, int to) throws JSONException {
        JSONArray answer = new JSONArray();
        for (JSONObject course : coursesBetween(from, to)) {
            JSONObject carrier = find(data.getJSONArray("carriers"), "id", String.valueOf(course.getInt("carrier_id")));
            JSONArray route = course.getJSONArray("route");
            JSONArray places = new JSONArray();
            JSONArray placesId = new JSONArray();
            StringBuilder citiesIds = new StringBuilder();
            for (int i = 0; i < route.length(); i++) {
                places.put(cityName(route.getInt(i)));
                placesId.put(String.valueOf(route.getInt(i)));
                citiesIds.append(i == 0 ? "" : ",").append(route.getInt(i));
            }
            answer.put(new JSONObject().put("arrive", course.getString("arrive")).put("depart", course.getString("depart"))
                    .put("ssid", course.getInt("sid")).put("courseid", String.valueOf(course.getInt("id")))
                    .put("carrier_id", carrier.getInt("id")).put("carrier_name", carrier.getString("name"))
                    .put("days", course.getString("days")).put("places", places).put("places_id", placesId)
                    .put("cities_ids", citiesIds.toString())
                    .put("price_one_direction", course.get("price_one_direction"))
                    .put("price_two_directions", course.getString("price_two_directions")));
        }
        return answer;
    }

    private JSONArray searchReturn(Map<String, List<String>> p) throws JSONException {
        JSONArray answer = new JSONArray();
        int carrierId = Integer.parseInt(one(p, "carrier_id"));
        for (JSONObject course : coursesBetween(Integer.parseInt(one(p, "from")), Integer.parseInt(one(p, "to")))) {
            if (course.getInt("carrier_id") == carrierId) {
                answer.put(new JSONObject().put("arrive", course.getString("arrive")).put("depart", course.getString("depart"))
                        .put("courseid", String.valueOf(course.getInt("id"))).put("days", course.getString("days")));
            }
        }
        return answer;
    }

    private JSONObject createOrder(Map<String, List<String>> p) throws JSONException {
        JSONObject course = find(data.getJSONArray("courses"), "id", one(p, "courseid"));
        JSONArray route = course.getJSONArray("route");
        int clientId = Integer.parseInt(one(p, "client_id"));
        if (findUser("id", String.valueOf(clientId)) == null) throw new IllegalArgumentException("unknown client");
        int items = Integer.parseInt(one(p, "items"));
        if (p.getOrDefault("names[]", List.of()).size() != items) throw new IllegalArgumentException("items and names[] differ");
        JSONArray orders = data.getJSONArray("orders");
        int id = orders.getJSONObject(orders.length() - 1).getInt("order_id") + 1;
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME, Locale.US);
        String departDate;
        try {
            departDate = format.format(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(one(p, "depart_date")));
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("depart_date: " + one(p, "depart_date"));
        }
        JSONObject order = new JSONObject().put("order_id", id).put("client_id", clientId)
                .put("city_from", cityName(route.getInt(0))).put("city_to", cityName(route.getInt(route.length() - 1)))
                .put("count", items).put("tickets_count", items).put("price", Double.parseDouble(one(p, "total_coast")))
                .put("state", 10).put("created_at", format.format(new Date())).put("depart_date", departDate)
                .put("return", one(p, "return")).put("open_return_date", one(p, "open_return_date"))
                .put("return_date", p.containsKey("return_date") ? one(p, "return_date") : JSONObject.NULL);
        orders.put(order);
        return new JSONObject().put("order_id", id);
    }

    private JSONArray orders(Map<String, List<String>> p) throws JSONException {
        JSONArray answer = new JSONArray();
        JSONArray orders = data.getJSONArray("orders");
        String clientId = one(p, "client_id");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            boolean wanted = p.containsKey("state") ? one(p, "state").equals(String.valueOf(order.getInt("state")))
                    : "1".equals(one(p, "orders"));
            if (wanted && clientId.equals(String.valueOf(order.getInt("client_id")))) {
                JSONObject row = new JSONObject();
                for (String key : new String[] {"order_id", "city_from", "city_to", "count", "price", "state",
                        "tickets_count", "created_at", "depart_date"}) row.put(key, order.get(key));
                answer.put(row);
            }
        }
        return answer;
    }

    private JSONObject cancelOrder(int orderId) throws JSONException {
        JSONObject order = find(data.getJSONArray("orders"), "order_id", String.valueOf(orderId));
        if (order == null) return null;
        order.put("state", -1);
        return new JSONObject().put("order_id", orderId).put("state", -1);
    }

    /** Courses whose route passes from before to. */
    private List<JSONObject> coursesBetween(int from, int to) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray courses = data.getJSONArray("courses");
        for (int i = 0; i < courses.length(); i++) {
            JSONObject course = courses.getJSONObject(i);
            List<Integer> route = new ArrayList<>();
            for (int j = 0; j < course.getJSONArray("route").length(); j++) route.add(course.getJSONArray("route").getInt(j));
            if (route.contains(from) && route.contains(to) && route.indexOf(from) < route.indexOf(to)) found.add(course);
        }
        return found;
    }

    private String cityName(int id) throws JSONException {
        return find(data.getJSONArray("cities"), "id", String.valueOf(id)).getString("name");
    }

    private JSONObject findUser(String key, String value) throws JSONException {
        return find(data.getJSONArray("users"), key, value);
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (String.valueOf(array.getJSONObject(i).get(key)).equals(value)) return array.getJSONObject(i);
        }
        return null;
    }

    private static String one(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        if (values == null) throw new IllegalArgumentException("missing parameter " + name);
        return values.get(0);
    }

    private static Map<String, List<String>> parse(String query) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return params;
    }
}
