package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the two servers that the app calls and that cannot be had here: the platform API
 * (APIURL_V1.REST_WS_URL, .../api/v1) and the storefront server (APIURL_V1.STOREFRONT_WS_URL:
 * /rest/email-sender, /rest/promocodediscount-rule, /api/v1/paypal). One small program on the
 * JDK's HTTP server, holding its data in memory, seeded from one plain data file (seed.json). It
 * keeps what is sent to it and computes what is asked from its data. The PayPal payment part is a
 * plain stand-in that takes no payment and answers unpaid.
 *
 * Start: java -cp ... standin.BackendStandIn [port] [seed file] (README, "The backend stand-in").
 */
@SuppressWarnings("unchecked")
public class BackendStandIn {

    /** An HTTP status and its body; a String body is sent as it is, anything else as JSON. */
    static final class Answer {
        final int status;
        final Object body;

        Answer(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    interface Handler {
        Answer handle(Matcher path, Map<String, String> query, JsonElement body);
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    private static final Gson GSON = new Gson();

    private final JsonObject data;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;
    private int clientTokens;

    public BackendStandIn(Reader seed) {
        data = JsonParser.parseReader(seed).getAsJsonObject();

        // Platform API.
        route("GET", "/api/v1/companies/(\\d+)", (path, query, body) -> found(find("companies", Integer.parseInt(path.group(1)))));
        route("GET", "/api/v1/branches", (path, query, body) -> {
            JsonArray branches = new JsonArray();
            for (JsonElement branch : filter("branches", "companyId", query.get("companyId"))) {
                branches.add(branchView(branch.getAsJsonObject()));
            }
            return new Answer(200, branches);
        });
        route("GET", "/api/v1/branches/(\\d+)", (path, query, body) -> {
            JsonObject branch = find("branches", Integer.parseInt(path.group(1)));
            return found(branch == null ? null : branchView(branch));
        });
        route("GET", "/api/v1/customers/(\\d+)", (path, query, body) -> {
            JsonObject customer = find("customers", Integer.parseInt(path.group(1)));
            return found(customer == null ? null : withoutPassword(customer));
        });
        route("GET", "/api/v1/menus", (path, query, body) -> new Answer(200, expand(filter("menus", "branchId", query.get("branchId")))));
        route("GET", "/api/v1/products/(\\d+)", (path, query, body) -> found(expand(find("products", Integer.parseInt(path.group(1))))));
        route("GET", "/api/v1/options/(\\d+)", (path, query, body) -> found(expand(find("options", Integer.parseInt(path.group(1))))));
        route("GET", "/api/v1/reviews", (path, query, body) -> new Answer(200, filter("reviews", "branchId", query.get("branchId"))));
        route("GET", "/api/v1/services", (path, query, body) -> {
            JsonObject branch = find("branches", Integer.parseInt(query.get("branchId")));
            String timeZone = query.containsKey("timeZone") ? query.get("timeZone") : text(branch, "timeZone");
            JsonArray services = new JsonArray();
            for (JsonElement service : filter("services", "branchId", query.get("branchId"))) {
                if (query.get("orderType") == null || query.get("orderType").equals(text(service.getAsJsonObject(), "orderType"))) {
                    services.add(withStatus(service.getAsJsonObject(), timeZone));
                }
            }
            return new Answer(200, services);
        });
        route("GET", "/api/v1/deliveryzones", (path, query, body) -> {
            JsonArray zones = new JsonArray();
            for (JsonElement zone : filter("deliveryZones", "branchId", query.get("branchId"))) {
                boolean matches = true;
                for (String field : new String[]{"zipCode", "city", "area", "firstPartZipCode", "secondPartZipCode"}) {
                    String wanted = query.get(field);
                    matches &= wanted == null || wanted.equalsIgnoreCase(text(zone.getAsJsonObject(), field));
                }
                if (matches) {
                    zones.add(zone);
                }
            }
            return new Answer(200, zones);
        });
        route("GET", "/api/v1/customerorders", (path, query, body) -> {
            List<JsonElement> orders = new ArrayList<>();
            for (JsonElement order : list("customerOrders")) {
                boolean matches = true;
                for (String field : new String[]{"companyId", "branchId", "customerId", "orderType", "paymentType",
                        "orderConfirmationStatus", "orderStatus", "transId"}) {
                    matches &= query.get(field) == null || query.get(field).equals(text(order.getAsJsonObject(), field));
                }
                if (matches) {
                    orders.add(0, order);
                }
            }
            int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
            int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : orders.size();
            JsonArray page = new JsonArray();
            for (JsonElement order : orders.subList(Math.min(offset, orders.size()), Math.min(offset + limit, orders.size()))) {
                page.add(order);
            }
            return new Answer(200, page);
        });
        route("GET", "/api/v1/customerorders/(\\d+)", (path, query, body) -> found(find("customerOrders", Integer.parseInt(path.group(1)))));
        route("POST", "/api/v1/reviews", (path, query, body) -> {
            JsonObject order = find("customerOrders", Integer.parseInt(query.get("customerOrderId")));
            if (order == null) {
                return new Answer(404, "No such order");
            }
            JsonObject review = body.getAsJsonObject();
            review.addProperty("id", nextId("reviews"));
            review.addProperty("branchId", order.get("branchId").getAsInt());
            review.addProperty("status", "ENABLED");
            review.addProperty("orderDate", text(order, "orderDate").substring(0, 10));
            list("reviews").add(review);
            order.add("review", review);
            return new Answer(200, review);
        });
        route("GET", "/api/v1/addresses", (path, query, body) -> new Answer(200, filter("addresses", "customerId", query.get("customerId"))));
        route("POST", "/api/v1/addresses", (path, query, body) -> {
            JsonObject address = body.getAsJsonObject();
            address.addProperty("id", nextId("addresses"));
            address.addProperty("customerId", Integer.parseInt(query.get("customerId")));
            list("addresses").add(address);
            return new Answer(200, address);
        });
        route("PUT", "/api/v1/addresses/(\\d+)", (path, query, body) -> {
            JsonObject address = find("addresses", Integer.parseInt(path.group(1)));
            if (address == null) {
                return new Answer(404, "No such address");
            }
            address.add("addressFields", body.getAsJsonObject().get("addressFields"));
            return new Answer(200, address);
        });
        route("DELETE", "/api/v1/addresses/(\\d+)", (path, query, body) -> {
            JsonObject address = find("addresses", Integer.parseInt(path.group(1)));
            if (address == null) {
                return new Answer(404, "No such address");
            }
            list("addresses").remove(address);
            return new Answer(204, "");
        });
        route("GET", "/api/v1/cities", (path, query, body) -> new Answer(200, filter("cities", "countryId", query.get("countryId"))));
        route("GET", "/api/v1/areas", (path, query, body) -> new Answer(200, filter("areas", "cityId", query.get("cityId"))));
        route("POST", "/api/v1/customers/login", (path, query, body) -> {
            JsonObject credentials = body.getAsJsonObject();
            for (JsonElement customer : filter("customers", "email", text(credentials, "email"))) {
                if (customer.getAsJsonObject().get("password").getAsString().equals(text(credentials, "password"))) {
                    return new Answer(200, withoutPassword(customer.getAsJsonObject()));
                }
            }
            return new Answer(401, "Wrong email or password");
        });

        // The back office: changes a record's fields, as the restaurant does (e.g. closing a service).
        route("PUT", "/standin/([a-zA-Z]+)/(\\d+)", (path, query, body) -> {
            JsonObject record = find(path.group(1), Integer.parseInt(path.group(2)));
            if (record == null) {
                return new Answer(404, "Not found");
            }
            for (Map.Entry<String, JsonElement> field : body.getAsJsonObject().entrySet()) {
                record.add(field.getKey(), field.getValue());
            }
            return new Answer(200, record);
        });

        // Storefront server: emails are kept per kind and shown back on a GET.
        route("PUT", "/rest/email-sender/([a-z-]+)", (path, query, body) -> {
            list("emails:" + path.group(1)).add(body);
            return new Answer(200, "");
        });
        route("GET", "/rest/email-sender/([a-z-]+)", (path, query, body) -> new Answer(200, list("emails:" + path.group(1))));
        route("POST", "/rest/promocodediscount-rule/calculate-promocode-discount", (path, query, body) -> {
            JsonObject order = body.getAsJsonObject().getAsJsonObject("customerOrder");
            JsonObject branch = find("branches", body.getAsJsonObject().getAsJsonObject("branch").get("id").getAsInt());
            if (branch == null) {
                return new Answer(404, "No such branch");
            }
            order.addProperty("promoCodeDiscount", promoCodeDiscount(order, branch));
            return new Answer(200, order);
        });

        // PayPal: a plain payment stand-in that takes no payment.
        route("POST", "/api/v1/paypal", (path, query, body) -> new Answer(402, "Not paid: the payment stand-in takes no payment"));
        route("GET", "/api/v1/paypal/(\\d+)/client-token/(\\d+)", (path, query, body) -> {
            if (find("branches", Integer.parseInt(path.group(2))) == null) {
                return new Answer(404, "No such branch");
            }
            return new Answer(200, "client-token-" + path.group(1) + "-" + path.group(2) + "-" + (++clientTokens));
        });
        route("POST", "/api/v1/paypal/checkout", (path, query, body) -> {
            JsonObject response = new JsonObject();
            response.addProperty("success", false);
            response.addProperty("message", "Not paid: the payment stand-in takes no payment");
            return new Answer(200, response);
        });
    }

    private void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    /** The named collection of the data, made empty when the seed has none. */
    JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    JsonObject find(String name, int id) {
        for (JsonElement element : list(name)) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** One more than the highest id of the named collection. */
    int nextId(String name) {
        int id = 0;
        for (JsonElement element : list(name)) {
            id = Math.max(id, element.getAsJsonObject().get("id").getAsInt());
        }
        return id + 1;
    }

    /** The members of the named collection whose field has this value; all of them for a null value. */
    JsonArray filter(String name, String field, String value) {
        JsonArray matches = new JsonArray();
        for (JsonElement element : list(name)) {
            if (value == null || value.equals(text(element.getAsJsonObject(), field))) {
                matches.add(element);
            }
        }
        return matches;
    }

    /**
     * A copy in which each list of ids under a name such as "productIds" is replaced by the
     * records of that collection ("products"), themselves expanded.
     */
    <T extends JsonElement> T expand(T element) {
        if (element instanceof JsonArray) {
            JsonArray expanded = new JsonArray();
            for (JsonElement item : (JsonArray) element) {
                expanded.add(expand(item));
            }
            return (T) expanded;
        }
        if (!(element instanceof JsonObject)) {
            return element;
        }
        JsonObject expanded = new JsonObject();
        for (Map.Entry<String, JsonElement> field : ((JsonObject) element).entrySet()) {
            String name = field.getKey();
            if (name.endsWith("Ids") && field.getValue().isJsonArray()) {
                String collection = name.substring(0, name.length() - 3) + "s";
                JsonArray records = new JsonArray();
                for (JsonElement id : field.getValue().getAsJsonArray()) {
                    records.add(expand(find(collection, id.getAsInt())));
                }
                expanded.add(collection, records);
            } else {
                expanded.add(name, expand(field.getValue()));
            }
        }
        return (T) expanded;
    }

    /** The branch with its records expanded and each service telling whether it serves now. */
    private JsonObject branchView(JsonObject branch) {
        JsonObject view = expand(branch);
        JsonArray services = new JsonArray();
        for (JsonElement service : view.getAsJsonArray("services")) {
            services.add(withStatus(service.getAsJsonObject(), text(branch, "timeZone")));
        }
        view.add("services", services);
        return view;
    }

    private static JsonObject withStatus(JsonObject service, String timeZone) {
        JsonObject copy = service.deepCopy();
        copy.addProperty("servingNow", service.get("active").getAsBoolean() && isOpen(service, ZonedDateTime.now(ZoneId.of(timeZone))));
        return copy;
    }

    /**
     * Whether one of the service's opening times (days 1 = Monday .. 7, "HH:mm" from and to) holds
     * the given moment.
     */
    private static boolean isOpen(JsonObject service, ZonedDateTime now) {
        String time = String.format("%02d:%02d", now.getHour(), now.getMinute());
        for (JsonElement element : service.getAsJsonArray("openingTimes")) {
            JsonObject opening = element.getAsJsonObject();
            boolean today = false;
            for (JsonElement day : opening.getAsJsonArray("days")) {
                today |= day.getAsInt() == now.getDayOfWeek().getValue();
            }
            if (today && time.compareTo(text(opening, "from")) >= 0 && time.compareTo(text(opening, "to")) < 0) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject withoutPassword(JsonObject customer) {
        JsonObject copy = customer.deepCopy();
        copy.remove("password");
        return copy;
    }

    private static Answer found(JsonObject object) {
        return object == null ? new Answer(404, "Not found") : new Answer(200, object);
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static BigDecimal decimal(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsBigDecimal();
    }

    /**
     * The first of the branch's promo-code rules that matches the order gives its discount:
     * charge mode 1 a flat discount once the amount reaches the rule's subtotal, mode 2 a rate of
     * the amount when the codes match, compared without white space or case.
     */
    static BigDecimal promoCodeDiscount(JsonObject order, JsonObject branch) {
        BigDecimal amount = decimal(order, "amount");
        JsonElement rules = branch.get("promoCodeDiscountRules");
        if (rules == null || rules.isJsonNull()) {
            return BigDecimal.ZERO;
        }
        for (JsonElement element : rules.getAsJsonArray()) {
            JsonObject rule = element.getAsJsonObject();
            String paymentType = text(rule, "paymentType");
            BigDecimal subTotal = decimal(rule, "subTotal");
            BigDecimal discount = decimal(rule, "discount");
            String promoCode = text(rule, "promoCode");
            if (paymentType == null || subTotal == null || discount == null || promoCode == null
                    || !paymentType.equals(text(order, "paymentType")) || amount.compareTo(subTotal) < 0) {
                continue;
            }
            int chargeMode = rule.get("chargeMode").getAsInt();
            if (chargeMode == 1) {
                return discount;
            }
            if (chargeMode == 2 && text(order, "promoCode") != null) {
                String code = text(order, "promoCode").replaceAll("\\s", "");
                order.addProperty("promoCode", code);
                if (code.equalsIgnoreCase(promoCode.replaceAll("\\s", ""))) {
                    return amount.multiply(discount);
                }
            }
        }
        return BigDecimal.ZERO;
    }

    /** Starts serving on the loopback address; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        Answer answer = new Answer(404, "No such address");
        try {
            String path = exchange.getRequestURI().getPath();
            for (Route route : routes) {
                Matcher matcher = route.path.matcher(path);
                if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                    JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
                    answer = route.handler.handle(matcher, query(exchange.getRequestURI().getRawQuery()), body);
                    break;
                }
            }
        } catch (RuntimeException e) {
            answer = new Answer(400, "Bad request: " + e);
        }
        boolean json = !(answer.body instanceof String);
        byte[] bytes = (json ? GSON.toJson(answer.body == null ? JsonNull.INSTANCE : answer.body) : (String) answer.body)
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", json ? "application/json;charset=UTF-8" : "text/plain;charset=UTF-8");
        exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) throws java.io.UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return query;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String seed = args.length > 1 ? args[1] : "stubs/backend/seed.json";
        try (Reader reader = new FileReader(seed)) {
            port = new BackendStandIn(reader).start(port);
        }
        System.out.println("Backend stand-in on http://127.0.0.1:" + port
                + " (-Dapi.platform.url=http://127.0.0.1:" + port + "/api/v1 -Dapi.storefront.url=http://127.0.0.1:" + port + ")");
    }
}
