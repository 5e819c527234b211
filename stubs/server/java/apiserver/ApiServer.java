// Stand-in for the km30 app's API server (not the real one): a small HTTPS server over in-memory data seeded from seed.json.
package apiserver;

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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's API at https://www.service.example/api, served on 127.0.0.1 (port from the system
 * property apiserver.port, default 443) with the certificate in server.p12. Requests are
 * form-encoded data[Model][field] values; answers are {"message": "...", "content": [...]}, status
 * 200 for success, 400/403/404 with a readable message for a refusal. Pictures are served at
 * https://www.service.example/pictures/NAME. Files are found in the system property apiserver.dir,
 * else in stubs/server under user.dir.
 */
public final class ApiServer {

    public static final String HOST = "https://www.service.example";
    private static final String[] CURRENCIES = {"HUF", "EUR", "USD"};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static ApiServer running;

    private final int port = Integer.getInteger("apiserver.port", 443);
    private final File dir = new File(System.getProperty("apiserver.dir",
            new File(System.getProperty("user.dir"), "stubs/server").getPath()));
    private final HttpsServer server;
    private ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();

    // The data, reseeded by reset(); every access holds this object's lock.
    private final Map<String, JSONObject> users = new LinkedHashMap<>(), products = new LinkedHashMap<>(),
            ratings = new LinkedHashMap<>(), groups = new LinkedHashMap<>(), comments = new LinkedHashMap<>(),
            producerBadges = new LinkedHashMap<>(), productBadges = new LinkedHashMap<>();
    private final List<JSONObject> categories = new ArrayList<>();
    private final Map<String, Set<String>> members = new HashMap<>(), friends = new HashMap<>();
    private final Map<String, String> facebookTokens = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final List<String[]> invitations = new ArrayList<>(); // {from user id, to user id}
    private int nextId;

    // ------------------------------------------------------------------ lifecycle

    /** Starts the server once per JVM (seeded from seed.json) and returns it; later calls return the same one. */
    public static synchronized ApiServer start() {
        if (running == null) {
            try {
                running = new ApiServer(50);
            } catch (Exception e) {
                throw new IllegalStateException("apiserver: cannot start on 127.0.0.1 (port 443 needs root): " + e, e);
            }
        }
        return running;
    }

    /** Puts the data back to the seed, so that each test starts from the same state. */
    public synchronized void reset() {
        seedFromFile();
    }

    public void stop() {
        synchronized (ApiServer.class) {
            if (running == this) running = null;
        }
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        ApiServer s = start();
        System.out.println("API stand-in running: " + HOST + (s.port == 443 ? "" : ":" + s.port)
                + "/api on 127.0.0.1 (map the host name with " + new File(s.dir, "hosts") + ")");
        Thread.currentThread().join();
    }

    private ApiServer(int backlog) throws IOException, java.security.GeneralSecurityException {
        seedFromFile();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), keyPassword());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port), backlog);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "apiserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        defineRoutes();
        server.start();
    }

    private void seedFromFile() {
        try {
            seed(new JSONObject(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("apiserver: cannot read seed.json in " + dir + ": " + e, e);
        }
    }

    private KeyStore keyStore() throws IOException, java.security.GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            ks.load(in, keyPassword());
        }
        return ks;
    }

    private static char[] keyPassword() {
        return System.getProperty("apiserver.keystore.password", "serverpass").toCharArray();
    }

    // ------------------------------------------------------------------ seed

    private void seed(JSONObject s) throws JSONException {
        for (Map<String, JSONObject> m : List.of(users, products, ratings, groups, comments, producerBadges, productBadges)) m.clear();
        categories.clear();
        members.clear();
        friends.clear();
        facebookTokens.clear();
        pictures.clear();
        invitations.clear();
        nextId = 1000;
        load(s, "users", users);
        load(s, "products", products);
        load(s, "ratings", ratings);
        load(s, "groups", groups);
        load(s, "comments", comments);
        load(s, "producer_badges", producerBadges);
        load(s, "product_badges", productBadges);
        for (JSONObject c : objects(s.getJSONArray("categories"))) categories.add(c);
        for (JSONObject g : groups.values()) members.put(g.getString("id"), new LinkedHashSet<>(strings(g.getJSONArray("members"))));
        for (Object pair : list(s.getJSONArray("friendships"))) {
            List<String> p = strings((JSONArray) pair);
            friends.computeIfAbsent(p.get(0), k -> new LinkedHashSet<>()).add(p.get(1));
            friends.computeIfAbsent(p.get(1), k -> new LinkedHashSet<>()).add(p.get(0));
        }
        JSONObject tokens = s.getJSONObject("facebook_tokens");
        for (String token : keys(tokens)) facebookTokens.put(token, tokens.getString(token));
        JSONObject pics = s.getJSONObject("pictures");
        for (String name : keys(pics)) pictures.put(name, Base64.getDecoder().decode(pics.getString(name)));
    }

    private static void load(JSONObject s, String name, Map<String, JSONObject> into) throws JSONException {
        for (JSONObject o : objects(s.getJSONArray(name))) into.put(o.getString("id"), o);
    }

    // ------------------------------------------------------------------ HTTP plumbing

    interface Endpoint {
        Object answer(Req r, List<String> params) throws Exception; // one element (JSONObject), or a JSONArray or List of them
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Endpoint endpoint;

        Route(String method, String path, Endpoint endpoint) {
            this.method = method;
            this.path = Pattern.compile(path.replace("{id}", "([^/]+)"));
            this.endpoint = endpoint;
        }
    }

    /** A refusal: answered with its status and message. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static Refusal refuse(int status, String message) {
        return new Refusal(status, message);
    }

    /** One request: method, path below /api, query and form values, the Public-Key header. */
    static final class Req {
        final String method, path, key;
        final Map<String, String> query, form;
        String message = "";

        Req(HttpExchange ex, String path) throws IOException {
            this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            this.path = path;
            this.key = ex.getRequestHeaders().getFirst("Public-Key");
            this.query = parse(ex.getRequestURI().getRawQuery());
            this.form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }

        String q(String name) {
            return query.getOrDefault(name, "").trim();
        }

        String f(String name) {
            return form.getOrDefault(name, "");
        }

        boolean has(String name) {
            return form.containsKey(name);
        }

        /** Values of data[Model][0], data[Model][1], ... in order. */
        List<String> indexed(String model) {
            List<String> out = new ArrayList<>();
            for (Map.Entry<String, String> e : form.entrySet())
                if (e.getKey().matches(Pattern.quote("data[" + model + "][") + "\\d+\\]") && !e.getValue().isEmpty()) out.add(e.getValue());
            return out;
        }

        static Map<String, String> parse(String s) {
            Map<String, String> out = new LinkedHashMap<>();
            if (s == null || s.isEmpty()) return out;
            for (String part : s.split("&")) {
                if (part.isEmpty()) continue;
                int eq = part.indexOf('=');
                out.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
            }
            return out;
        }

        static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JSONObject answer = new JSONObject();
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/pictures/")) {
                servePicture(ex, path.substring("/pictures/".length()));
                return;
            }
            if (!path.startsWith("/api/")) throw refuse(404, "Not found: " + path);
            Req r = new Req(ex, path.substring(4).replaceAll("(.)/+$", "$1"));
            Object content;
            synchronized (this) {
                content = dispatch(r);
            }
            answer.put("message", r.message);
            answer.put("content", content instanceof JSONArray ? content
                    : content instanceof List ? new JSONArray((List<?>) content) : new JSONArray().put(content));
        } catch (Refusal e) {
            status = e.status;
            answer = envelope(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = envelope("Server error: " + e);
        }
        send(ex, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject envelope(String message) {
        try {
            return new JSONObject().put("message", message).put("content", new JSONArray());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Object dispatch(Req r) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.path.matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(r.method)) continue;
            List<String> params = new ArrayList<>();
            for (int i = 1; i <= m.groupCount(); i++) params.add(m.group(i)); // getPath() is decoded already
            return route.endpoint.answer(r, params);
        }
        throw pathKnown ? refuse(405, r.method + " is not allowed on " + r.path) : refuse(404, "Not found: " + r.path);
    }

    private void servePicture(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = pictures.get(name);
        }
        if (bytes == null) {
            send(ex, 404, "application/json; charset=utf-8", envelope("No such picture").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, imageType(bytes), bytes);
    }

    static String imageType(byte[] b) {
        String head = new String(b, 0, Math.min(b.length, 12), StandardCharsets.ISO_8859_1);
        if (head.startsWith("\u0089PNG")) return "image/png";
        if (head.startsWith("\u00ff\u00d8")) return "image/jpeg";
        if (head.startsWith("GIF8")) return "image/gif";
        if (head.startsWith("RIFF") && head.endsWith("WEBP")) return "image/webp";
        return "application/octet-stream";
    }

    // ------------------------------------------------------------------ endpoints

    private void on(String method, String path, Endpoint endpoint) {
        routes.add(new Route(method, path, endpoint));
    }

    private void defineRoutes() {
        on("POST", "/users/auth", this::login);
        on("POST", "/users/auth/fb", this::loginFacebook);
        on("POST", "/users/resetpass", this::resetPassword);
        on("GET", "/users/groups", (r, p) -> {
            String me = id(me(r));
            return groupList(g -> g.getString("user_id").equals(me));
        });
        on("POST", "/users", this::register);
        on("GET", "/users", (r, p) -> page(r, map(users.values(), u -> userElement(u, caller(r)))));
        on("GET", "/users/{id}", (r, p) -> element(user(p.get(0)), caller(r), point(r)));
        on("POST", "/users/{id}", this::modifyUser);
        on("DELETE", "/users/{id}/confirm", this::deleteUser);
        on("GET", "/users/{id}/friends", this::friendList);
        on("POST", "/friends/{id}", this::inviteFriend);
        on("GET", "/categories", (r, p) -> categoryList());
        on("GET", "/producers/badges", (r, p) -> map(producerBadges.values(), b -> obj("Badge", badge(b))));
        on("GET", "/products/badges", (r, p) -> map(productBadges.values(), b -> obj("Badge", badge(b))));
        on("POST", "/producers/{id}/ratings", this::rate);
        on("POST", "/producers/{id}/products", this::addProduct);
        on("GET", "/products/{id}", (r, p) -> productElement(product(p.get(0)), caller(r)));
        on("PUT", "/products/{id}", this::updateProduct);
        on("GET", "/search", this::search);
        on("GET", "/users/{id}/groups", (r, p) -> {
            String who = id(user(p.get(0)));
            me(r);
            return groupList(g -> members.get(id(g)).contains(who));
        });
        on("POST", "/users/{id}/groups", this::createGroup);
        on("GET", "/users/{id}/groups/comments", this::myGroupComments);
        on("GET", "/groups/{id}", this::groupDetail);
        on("PUT", "/groups/{id}", this::modifyGroup);
        on("GET", "/groups/{id}/comments", (r, p) -> {
            me(r);
            String gid = id(group(p.get(0)));
            return commentList(c -> c.getString("group_id").equals(gid));
        });
        on("POST", "/groups/{id}/comments", this::addComment);
        on("POST", "/groups/{id}/invite", this::inviteToGroup);
        on("DELETE", "/groups/{id}/users/{id}", this::removeMember);
        on("DELETE", "/groups/{id}/users", this::leaveGroup);
    }

    private Object login(Req r, List<String> p) throws Exception {
        String email = r.f("data[User][email]").trim(), password = r.f("data[User][password]").trim();
        JSONObject u = byEmail(email);
        if (u == null || password.isEmpty() || !password.equalsIgnoreCase(u.getString("password")))
            throw refuse(403, "Wrong e-mail address or password.");
        return loggedIn(u);
    }

    private Object loginFacebook(Req r, List<String> p) throws Exception {
        String userId = facebookTokens.get(r.f("data[Facebook][access_token]").trim());
        if (userId == null || !users.containsKey(userId)) throw refuse(403, "Facebook login failed: unknown access token.");
        return loggedIn(users.get(userId));
    }

    private JSONObject loggedIn(JSONObject u) throws JSONException {
        if (u.optString("public_key").isEmpty()) u.put("public_key", UUID.randomUUID().toString().replace("-", ""));
        return element(u, u, null);
    }

    private Object resetPassword(Req r, List<String> p) throws Exception {
        String email = r.f("data[User][email]").trim();
        if (email.isEmpty()) throw refuse(400, "Please enter your e-mail address.");
        JSONObject u = byEmail(email);
        if (u == null) throw refuse(404, "No user is registered with " + email + ".");
        r.message = "A new password has been sent to " + u.getString("email");
        return obj("User", obj("email", u.getString("email")));
    }

    private Object register(Req r, List<String> p) throws Exception {
        String email = r.f("data[User][email]").trim();
        if (email.isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw refuse(400, "Please give a valid e-mail address.");
        if (byEmail(email) != null) throw refuse(400, "The e-mail address " + email + " is already registered.");
        if (r.f("data[User][password]").trim().isEmpty()) throw refuse(400, "Please give a password.");
        if (r.f("data[User][first_name]").trim().isEmpty() || r.f("data[User][last_name]").trim().isEmpty())
            throw refuse(400, "Please give your first and last name.");
        JSONObject u = new JSONObject().put("id", newId());
        for (String f : new String[] {"first_name", "last_name", "email", "password", "postal_code", "profile_picture", "gender", "birth_of_year", "locale"})
            u.put(f, "");
        u.put("gender", "0");
        applyUser(u, r);
        if (r.has("data[Producer][company_name]")) addProducer(u, r);
        users.put(id(u), u);
        return element(u, null, null);
    }

    /** Makes u a producer from the request's producer fields, as registration does. */
    private void addProducer(JSONObject u, Req r) throws JSONException {
        if (r.f("data[Producer][company_name]").trim().isEmpty()) throw refuse(400, "Please give the company name.");
        if (r.f("data[Producer][latitude]").trim().isEmpty() || r.f("data[Producer][longitude]").trim().isEmpty())
            throw refuse(400, "Please pick the producer's location on the map (latitude and longitude are required).");
        JSONObject producer = new JSONObject();
        for (String f : new String[] {"company_name", "address", "description", "banner_picture", "open_hours", "phone"}) producer.put(f, "");
        u.put("producer", producer);
        applyProducer(u, r);
    }

    private Object modifyUser(Req r, List<String> p) throws Exception {
        JSONObject u = user(p.get(0)), me = me(r);
        if (u != me) throw refuse(403, "You can only modify your own profile.");
        String email = r.f("data[User][email]").trim();
        if (r.has("data[User][email]")) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw refuse(400, "Please give a valid e-mail address.");
            JSONObject other = byEmail(email);
            if (other != null && other != u) throw refuse(400, "The e-mail address " + email + " is already registered.");
        }
        if (!u.has("producer") && r.has("data[Producer][company_name]")) addProducer(u, r);
        else if (u.has("producer") && r.form.keySet().stream().anyMatch(k -> k.startsWith("data[Producer]"))) applyProducer(u, r);
        applyUser(u, r);
        return element(u, u, null);
    }

    private void applyUser(JSONObject u, Req r) throws JSONException {
        for (String f : new String[] {"first_name", "last_name", "email", "postal_code", "gender", "birth_of_year", "locale"})
            if (r.has("data[User][" + f + "]")) u.put(f, r.f("data[User][" + f + "]").trim());
        String password = r.f("data[User][password]").trim();
        if (!password.isEmpty()) u.put("password", password.toLowerCase(Locale.ROOT));
        u.put("profile_picture", picture(r.f("data[User][profile_picture]"), u.getString("profile_picture")));
    }

    private void applyProducer(JSONObject u, Req r) throws JSONException {
        JSONObject pr = u.getJSONObject("producer");
        for (String f : new String[] {"company_name", "address", "description", "open_hours", "phone"})
            if (r.has("data[Producer][" + f + "]")) pr.put(f, r.f("data[Producer][" + f + "]").trim());
        for (String f : new String[] {"latitude", "longitude"}) {
            String v = r.f("data[Producer][" + f + "]").trim();
            if (!v.isEmpty()) pr.put(f, String.valueOf(number(v, "The producer's " + f)));
        }
        pr.put("banner_picture", picture(r.f("data[Producer][banner_picture]"), pr.getString("banner_picture")));
        pr.put("badges", badgeIds(r, producerBadges));
    }

    private Object deleteUser(Req r, List<String> p) throws Exception {
        JSONObject u = user(p.get(0));
        if (u != me(r)) throw refuse(403, "You can only delete your own account.");
        String id = id(u);
        JSONObject answer = userElement(u, null);
        users.remove(id);
        products.values().removeIf(x -> x.optString("user_id").equals(id));
        ratings.values().removeIf(x -> x.optString("user_id").equals(id) || x.optString("producer_id").equals(id));
        groups.values().removeIf(g -> g.optString("user_id").equals(id));
        members.keySet().retainAll(groups.keySet());
        for (Set<String> m : members.values()) m.remove(id);
        comments.values().removeIf(c -> c.optString("user_id").equals(id) || !groups.containsKey(c.optString("group_id")));
        friends.remove(id);
        for (Set<String> f : friends.values()) f.remove(id);
        facebookTokens.values().removeIf(id::equals);
        return answer;
    }

    private Object friendList(Req r, List<String> p) throws Exception {
        JSONObject u = user(p.get(0));
        if (u != me(r)) throw refuse(403, "You can only see your own friends.");
        List<JSONObject> out = new ArrayList<>();
        for (String f : friends.getOrDefault(id(u), Set.of())) if (users.containsKey(f)) out.add(obj("Friend", userFields(users.get(f), false)));
        return page(r, out);
    }

    private Object inviteFriend(Req r, List<String> p) throws Exception {
        JSONObject me = me(r), friend = user(p.get(0));
        if (friend == me) throw refuse(400, "You cannot invite yourself.");
        invitations.add(new String[] {id(me), id(friend)});
        r.message = "Invitation sent to " + friend.getString("last_name") + " " + friend.getString("first_name") + ".";
        return userElement(friend, me);
    }

    private JSONArray categoryList() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : categories) {
            JSONArray types = new JSONArray();
            for (JSONObject t : objects(c.getJSONArray("types"))) types.put(pick(t, "id", "name"));
            out.put(obj("Category", pick(c, "id", "name").put("picture", url(c.optString("picture")))).put("Type", types));
        }
        return out;
    }

    private Object rate(Req r, List<String> p) throws Exception {
        JSONObject me = me(r), producer = producer(p.get(0));
        long stars = Math.round(number(r.f("data[Rating][rating]").trim(), "The rating"));
        if (stars < 1 || stars > 5) throw refuse(400, "Please choose a rating from 1 to 5 stars.");
        JSONObject rating = new JSONObject().put("id", newId()).put("producer_id", id(producer)).put("user_id", id(me))
                .put("rating", stars).put("message", r.f("data[Rating][message]").trim()).put("created", now());
        ratings.put(id(rating), rating);
        return ratingFields(rating);
    }

    private Object addProduct(Req r, List<String> p) throws Exception {
        JSONObject producer = producer(p.get(0));
        if (producer != me(r)) throw refuse(403, "You can only add products to your own shop.");
        JSONObject product = new JSONObject().put("id", newId()).put("user_id", id(producer)).put("created", now())
                .put("picture", "").put("currency", "HUF").put("discount", "0").put("active", true);
        for (String f : new String[] {"name", "description", "category_id", "type_id", "price", "unit", "tags"}) product.put(f, "");
        applyProduct(product, r);
        products.put(id(product), product);
        return productElement(product, producer);
    }

    private Object updateProduct(Req r, List<String> p) throws Exception {
        JSONObject product = product(p.get(0)), me = me(r);
        if (!product.getString("user_id").equals(id(me))) throw refuse(403, "Only the product's producer can modify it.");
        applyProduct(product, r);
        return productElement(product, me);
    }

    /** Sets the product from the data[Product][...] values sent; the badges sent replace the old ones. */
    private void applyProduct(JSONObject product, Req r) throws JSONException {
        JSONObject next = new JSONObject(product.toString());
        for (String f : new String[] {"name", "description", "category_id", "type_id", "price", "unit", "discount", "tags"})
            if (r.has("data[Product][" + f + "]")) next.put(f, r.f("data[Product][" + f + "]").trim());
        if (next.getString("name").isEmpty()) throw refuse(400, "Please give the product's name.");
        JSONObject category = categories.stream().filter(c -> c.optString("id").equals(next.optString("category_id"))).findFirst()
                .orElseThrow(() -> refuse(400, "Please choose a category."));
        if (!next.getString("type_id").isEmpty()
                && objects(category.getJSONArray("types")).stream().noneMatch(t -> t.optString("id").equals(next.optString("type_id"))))
            throw refuse(400, "The type does not belong to the chosen category.");
        number(next.getString("price"), "The price");
        if (next.getString("discount").isEmpty()) next.put("discount", "0");
        double discount = number(next.getString("discount"), "The discount");
        if (discount < 0 || discount > 100) throw refuse(400, "The discount must be between 0 and 100.");
        if (r.has("data[Product][currency]")) {
            String c = r.f("data[Product][currency]").trim();
            if (c.matches("\\d+") && Integer.parseInt(c) < CURRENCIES.length) c = CURRENCIES[Integer.parseInt(c)];
            if (!List.of(CURRENCIES).contains(c)) throw refuse(400, "Unknown currency.");
            next.put("currency", c);
        }
        if (r.has("data[Product][active]")) next.put("active", List.of("1", "true").contains(r.f("data[Product][active]").trim()));
        next.put("picture", picture(r.f("data[Product][picture]"), next.getString("picture")));
        next.put("badges", badgeIds(r, productBadges));
        next.put("modified", now());
        for (String k : keys(next)) product.put(k, next.get(k));
    }

    private Object search(Req r, List<String> p) throws Exception {
        if (r.q("latitude").isEmpty() || r.q("longitude").isEmpty()) throw refuse(400, "The search needs a latitude and a longitude.");
        double[] at = point(r);
        double within = r.q("distance").isEmpty() ? 30 : number(r.q("distance"), "The distance");
        boolean wantProducts = r.q("product").equals("1"), wantProducers = r.q("producer").equals("1"), discounted = r.q("discount").equals("1");
        if (!wantProducts && !wantProducers) wantProducts = wantProducers = true;
        List<String> words = new ArrayList<>();
        for (String w : r.q("query").toLowerCase(Locale.ROOT).split("[\\s,]+")) if (!w.isEmpty()) words.add(w);
        List<Object[]> hits = new ArrayList<>(); // {distance, element}
        JSONObject viewer = caller(r);
        for (JSONObject u : users.values()) {
            if (!u.has("producer")) continue;
            JSONObject pr = u.getJSONObject("producer");
            double d = km(at[0], at[1], Double.parseDouble(pr.getString("latitude")), Double.parseDouble(pr.getString("longitude")));
            if (d > within) continue;
            boolean productHit = false;
            for (JSONObject product : productsOf(u, false)) {
                if (!matches(words, product, "name", "tags", "description")) continue;
                if (discounted && Double.parseDouble(product.getString("discount")) == 0) continue;
                productHit = true;
                if (wantProducts) {
                    JSONObject fields = productFields(product).put("latitude", pr.getString("latitude"))
                            .put("longitude", pr.getString("longitude")).put("distance", format(d));
                    hits.add(new Object[] {d, obj("Product", fields).put("Badge", badges(product, productBadges))});
                }
            }
            boolean producerHit = productHit || !discounted && (matches(words, pr, "company_name", "description") || matches(words, u, "first_name", "last_name"));
            if (wantProducers && producerHit) hits.add(new Object[] {d, producerElement(u, viewer, at)});
        }
        hits.sort(Comparator.comparingDouble(h -> (Double) h[0]));
        return page(r, map(hits, h -> (JSONObject) h[1]));
    }

    private static boolean matches(List<String> words, JSONObject o, String... fields) {
        StringBuilder text = new StringBuilder();
        for (String f : fields) text.append(o.optString(f).toLowerCase(Locale.ROOT)).append(' ');
        return words.stream().allMatch(w -> text.indexOf(w) >= 0);
    }

    private Object createGroup(Req r, List<String> p) throws Exception {
        JSONObject u = user(p.get(0));
        if (u != me(r)) throw refuse(403, "You can only create groups for yourself.");
        JSONObject g = new JSONObject().put("id", newId()).put("user_id", id(u)).put("name", "").put("description", "");
        applyGroup(g, r);
        groups.put(id(g), g);
        members.put(id(g), new LinkedHashSet<>(List.of(id(u))));
        return obj("Group", groupFields(g));
    }

    private Object modifyGroup(Req r, List<String> p) throws Exception {
        JSONObject g = ownGroup(r, p.get(0), "edit it");
        applyGroup(g, r);
        return obj("Group", groupFields(g));
    }

    private void applyGroup(JSONObject g, Req r) throws JSONException {
        String name = r.has("data[Group][name]") ? r.f("data[Group][name]").trim() : g.getString("name");
        String description = r.has("data[Group][description]") ? r.f("data[Group][description]").trim() : g.getString("description");
        if (name.isEmpty()) throw refuse(400, "Please give the group's name.");
        if (description.isEmpty()) throw refuse(400, "Please give the group's description.");
        g.put("name", name).put("description", description);
    }

    private Object groupDetail(Req r, List<String> p) throws Exception {
        JSONObject g = group(p.get(0)), viewer = caller(r);
        JSONArray membership = new JSONArray();
        for (String m : members.get(id(g))) if (users.containsKey(m)) membership.put(userElement(users.get(m), viewer));
        return obj("Group", groupFields(g)).put("Membership", membership);
    }

    private Object addComment(Req r, List<String> p) throws Exception {
        JSONObject me = me(r), g = group(p.get(0));
        if (!members.get(id(g)).contains(id(me)) && !g.getString("user_id").equals(id(me)))
            throw refuse(403, "Only the group's members can comment.");
        String message = r.f("data[Comment][message]").trim();
        if (message.isEmpty()) throw refuse(400, "Please write a message.");
        JSONObject c = new JSONObject().put("id", newId()).put("group_id", id(g)).put("user_id", id(me)).put("message", message).put("created", now());
        comments.put(id(c), c);
        return commentElement(c);
    }

    private Object myGroupComments(Req r, List<String> p) throws Exception {
        JSONObject u = user(p.get(0));
        if (u != me(r)) throw refuse(403, "You can only see the comments of your own groups.");
        return commentList(c -> {
            JSONObject g = groups.get(c.getString("group_id"));
            return g != null && (g.getString("user_id").equals(id(u)) || members.get(id(g)).contains(id(u)));
        });
    }

    private Object inviteToGroup(Req r, List<String> p) throws Exception {
        JSONObject g = ownGroup(r, p.get(0), "invite members");
        String who = r.f("data[User][id]").trim();
        if (who.isEmpty()) throw refuse(400, "Please choose a user to invite.");
        JSONObject u = user(who);
        if (!members.get(id(g)).add(id(u)))
            throw refuse(400, u.getString("last_name") + " " + u.getString("first_name") + " is already a member.");
        return obj("Group", groupFields(g));
    }

    private Object removeMember(Req r, List<String> p) throws Exception {
        JSONObject g = ownGroup(r, p.get(0), "remove members");
        if (g.getString("user_id").equals(p.get(1))) throw refuse(400, "The owner cannot be removed from the group.");
        if (!members.get(id(g)).remove(p.get(1))) throw refuse(404, "This user is not a member of the group.");
        return new JSONArray().put(obj("Group", groupFields(g)));
    }

    private Object leaveGroup(Req r, List<String> p) throws Exception {
        JSONObject me = me(r), g = group(p.get(0));
        if (g.getString("user_id").equals(id(me))) throw refuse(400, "The owner cannot leave their own group.");
        if (!members.get(id(g)).remove(id(me))) throw refuse(404, "You are not a member of this group.");
        return new JSONArray().put(obj("Group", groupFields(g)));
    }

    // ------------------------------------------------------------------ element shapes

    private JSONObject userFields(JSONObject u, boolean withKey) throws JSONException {
        JSONObject o = pick(u, "id", "first_name", "last_name", "email", "postal_code");
        o.put("profile_picture", url(u.optString("profile_picture")));
        pick(u, o, "gender", "birth_of_year", "locale");
        if (withKey) o.put("public_key", u.optString("public_key"));
        return o;
    }

    private JSONObject userElement(JSONObject u, JSONObject viewer) throws JSONException {
        return obj("User", userFields(u, u == viewer));
    }

    /** A user element, or a producer element for a producer. */
    private JSONObject element(JSONObject u, JSONObject viewer, double[] at) throws JSONException {
        return u.has("producer") ? producerElement(u, viewer, at) : userElement(u, viewer);
    }

    /** The bare producer object: user fields plus the producer's own. */
    private JSONObject producerFields(JSONObject u, JSONObject viewer, double[] at) throws JSONException {
        JSONObject pr = u.getJSONObject("producer"), o = userFields(u, u == viewer).put("user_id", id(u));
        pick(pr, o, "company_name", "address", "latitude", "longitude");
        o.put("distance", at == null ? "0" : format(km(at[0], at[1], pr.getDouble("latitude"), pr.getDouble("longitude"))));
        pick(pr, o, "description");
        o.put("banner_picture", url(pr.optString("banner_picture")));
        return pick(pr, o, "open_hours", "phone");
    }

    private JSONObject producerElement(JSONObject u, JSONObject viewer, double[] at) throws JSONException {
        JSONArray productList = new JSONArray(), ratingList = new JSONArray();
        for (JSONObject p : productsOf(u, u == viewer)) productList.put(productFields(p).put("Badge", badges(p, productBadges)));
        long count = 0, sum = 0, max = 0;
        for (JSONObject rating : ratings.values()) {
            if (!rating.getString("producer_id").equals(id(u))) continue;
            ratingList.put(ratingFields(rating));
            count++;
            sum += rating.getLong("rating");
            max = Math.max(max, rating.getLong("rating"));
        }
        JSONObject summary = new JSONObject().put("count", String.valueOf(count)).put("sum", String.valueOf(sum))
                .put("avg", count == 0 ? "0" : String.valueOf(Math.round(100.0 * sum / count) / 100.0)).put("max", String.valueOf(max));
        return obj("Producer", producerFields(u, viewer, at)).put("Product", productList).put("Rating", ratingList)
                .put("Badge", badges(u.getJSONObject("producer"), producerBadges)).put("RatingSummary", summary);
    }

    private List<JSONObject> productsOf(JSONObject u, boolean withInactive) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : products.values())
            if (p.optString("user_id").equals(id(u)) && (withInactive || p.optBoolean("active"))) out.add(p);
        return out;
    }

    private JSONObject productFields(JSONObject p) throws JSONException {
        JSONObject o = pick(p, "id", "name", "description", "category_id", "type_id");
        o.put("picture", url(p.optString("picture")));
        return pick(p, o, "price", "currency", "unit", "discount", "tags", "created", "modified").put("active", String.valueOf(p.optBoolean("active")));
    }

    private JSONObject productElement(JSONObject p, JSONObject viewer) throws JSONException {
        return obj("Product", productFields(p)).put("Producer", producerFields(user(p.getString("user_id")), viewer, null))
                .put("Badge", badges(p, productBadges));
    }

    private JSONObject ratingFields(JSONObject rating) throws JSONException {
        JSONObject author = users.get(rating.getString("user_id"));
        return pick(rating, "id", "rating", "message", "created").put("User", author == null ? new JSONObject() : userFields(author, false));
    }

    private JSONObject badge(JSONObject b) throws JSONException {
        return pick(b, "id", "name", "description").put("picture", url(b.optString("picture")));
    }

    /** The plain badge list of a producer or product. */
    private JSONArray badges(JSONObject owner, Map<String, JSONObject> table) throws JSONException {
        JSONArray out = new JSONArray();
        for (String b : strings(owner.optJSONArray("badges"))) if (table.containsKey(b)) out.put(badge(table.get(b)));
        return out;
    }

    private JSONArray badgeIds(Req r, Map<String, JSONObject> table) {
        JSONArray out = new JSONArray();
        for (String b : r.indexed("Badge")) {
            if (!table.containsKey(b)) throw refuse(400, "Unknown badge: " + b);
            out.put(b);
        }
        return out;
    }

    private JSONObject groupFields(JSONObject g) throws JSONException {
        return pick(g, "id", "user_id", "name", "description").put("count", String.valueOf(members.get(id(g)).size()));
    }

    private JSONArray groupList(Predicate<JSONObject> which) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject g : groups.values()) if (which.test(g)) out.put(obj("Group", groupFields(g)));
        return out;
    }

    private JSONObject commentElement(JSONObject c) throws JSONException {
        JSONObject author = users.get(c.getString("user_id"));
        return obj("Comment", pick(c, "id", "message", "created")).put("Group", groupFields(groups.get(c.getString("group_id"))))
                .put("User", author == null ? new JSONObject() : userFields(author, false));
    }

    /** The comments chosen, newest first. */
    private JSONArray commentList(Predicate<JSONObject> which) throws Exception {
        List<JSONObject> chosen = new ArrayList<>();
        for (JSONObject c : comments.values()) if (which.test(c)) chosen.add(c);
        chosen.sort(Comparator.comparing((JSONObject c) -> c.optString("created")).thenComparingLong(c -> Long.parseLong(c.optString("id"))).reversed());
        return new JSONArray(map(chosen, this::commentElement));
    }

    // ------------------------------------------------------------------ lookups and small helpers

    interface Predicate<T> {
        boolean test(T t) throws Exception;
    }

    interface Fn<A, B> {
        B apply(A a) throws Exception;
    }

    /** The logged-in caller, or null without a Public-Key header; an unknown key is refused. */
    private JSONObject caller(Req r) {
        if (r.key == null || r.key.isEmpty()) return null;
        for (JSONObject u : users.values()) if (r.key.equals(u.optString("public_key"))) return u;
        throw refuse(403, "Your session has expired, please log in again.");
    }

    private JSONObject me(Req r) {
        JSONObject u = caller(r);
        if (u == null) throw refuse(403, "Please log in first.");
        return u;
    }

    private JSONObject user(String id) {
        JSONObject u = users.get(id);
        if (u == null) throw refuse(404, "No such user: " + id);
        return u;
    }

    private JSONObject producer(String id) {
        JSONObject u = users.get(id);
        if (u == null || !u.has("producer")) throw refuse(404, "No such producer: " + id);
        return u;
    }

    private JSONObject product(String id) {
        JSONObject p = products.get(id);
        if (p == null) throw refuse(404, "No such product: " + id);
        return p;
    }

    private JSONObject group(String id) {
        JSONObject g = groups.get(id);
        if (g == null) throw refuse(404, "No such group: " + id);
        return g;
    }

    private JSONObject ownGroup(Req r, String id, String action) throws JSONException {
        JSONObject me = me(r), g = group(id);
        if (!g.getString("user_id").equals(id(me))) throw refuse(403, "Only the group's owner can " + action + ".");
        return g;
    }

    private JSONObject byEmail(String email) {
        for (JSONObject u : users.values()) if (u.optString("email").equalsIgnoreCase(email)) return u;
        return null;
    }

    /** A stored picture name (or URL) for a form value: empty keeps the old one, a URL is kept, anything else is Base64. */
    private String picture(String value, String old) {
        String v = value.trim();
        if (v.isEmpty()) return old;
        if (v.startsWith(HOST + "/pictures/")) return Req.decode(v.substring((HOST + "/pictures/").length()));
        if (v.startsWith("http")) return v;
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(v.replaceAll("\\s", "").replace('-', '+').replace('_', '/'));
        } catch (IllegalArgumentException e) {
            throw refuse(400, "The picture is not valid Base64.");
        }
        String type = imageType(bytes);
        String name = "upload-" + newId() + (type.startsWith("image/") ? "." + type.substring(6).replace("jpeg", "jpg") : "");
        pictures.put(name, bytes);
        return name;
    }

    private static String url(String picture) {
        if (picture == null || picture.isEmpty()) return "";
        return picture.startsWith("http") ? picture : HOST + "/pictures/" + picture;
    }

    private double[] point(Req r) {
        if (r.q("latitude").isEmpty() || r.q("longitude").isEmpty()) return null;
        return new double[] {number(r.q("latitude"), "The latitude"), number(r.q("longitude"), "The longitude")};
    }

    private static double number(String s, String what) {
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            throw refuse(400, what + " must be a number.");
        }
    }

    /** Great-circle distance in km (haversine). */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(a));
    }

    private static String format(double km) {
        return String.format(Locale.ROOT, "%.3f", km);
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static String id(JSONObject o) {
        return o.optString("id");
    }

    /** offset/limit paging of a list (no limit or 0: all). */
    private static JSONArray page(Req r, List<JSONObject> all) {
        int offset = r.q("offset").matches("\\d+") ? Integer.parseInt(r.q("offset")) : 0;
        int limit = r.q("limit").matches("\\d+") ? Integer.parseInt(r.q("limit")) : 0;
        int end = limit > 0 ? Math.min(all.size(), offset + limit) : all.size();
        return new JSONArray(offset >= end ? List.of() : all.subList(offset, end));
    }

    private static <A> List<JSONObject> map(Iterable<A> items, Fn<A, JSONObject> f) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (A a : items) out.add(f.apply(a));
        return out;
    }

    static JSONObject obj(String key, Object value) throws JSONException {
        return new JSONObject().put(key, value);
    }

    /** A new object with the given fields of o as strings ("" when missing). */
    static JSONObject pick(JSONObject o, String... keys) throws JSONException {
        return pick(o, new JSONObject(), keys);
    }

    static JSONObject pick(JSONObject o, JSONObject into, String... keys) throws JSONException {
        for (String k : keys) into.put(k, o.optString(k, ""));
        return into;
    }

    static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) out.add(it.next());
        return out;
    }

    static List<Object> list(JSONArray a) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.opt(i));
        return out;
    }

    static List<JSONObject> objects(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : list(a)) out.add((JSONObject) o);
        return out;
    }

    static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<>();
        for (Object o : list(a)) out.add(String.valueOf(o));
        return out;
    }
}
