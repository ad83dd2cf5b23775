/*
 * Answers the app's platform and storefront HTTP calls from one in-memory JSON tree that the
 * constructor parses from the seed and then fills with routes, each a method, a whole-path pattern
 * and a handler. serve is synchronized, so requests are handled one at a time; it takes the first
 * route whose method and full path both match, reads the body as JSON and passes the handler the
 * path matcher and the decoded query. Handlers read and change the shared tree through list, find,
 * filter and nextId, so a record posted or changed by one request shows in later answers for the
 * life of the object. A RuntimeException in a handler becomes a 400 answer, a path with no route
 * gives 404, and a String body is sent as plain text while any other body is sent as JSON. start
 * must run before any request, and stop only after start.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the two servers that the app calls and that cannot be had here: the platform API
 * (APIURL_V1.REST_WS_URL, .../api/v1) and the storefront server (APIURL_V1.STOREFRONT_WS_URL:
 * /rest/email-sender, /rest/promocodediscount-rule, /api/v1/paypal). One small program on the
 * JDK's HTTP server, holding its data in memory, seeded from one plain data file (seed.json). It
 * keeps what is sent to it and computes what is asked from its data. The PayPal payment part is a
 * plain stand-in that takes no payment and answers unpaid; the charges sent to it are shown back on a GET.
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
    private int transactions;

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
        route("PUT", "/api/v1/customers/(\\d+)", (path, query, body) -> {
            JsonObject customer = find("customers", Integer.parseInt(path.group(1)));
            if (customer == null) {
                return new Answer(404, "No such customer");
            }
            for (Map.Entry<String, JsonElement> field : body.getAsJsonObject().entrySet()) {
                if (!field.getKey().equals("id") && !field.getKey().equals("password")) {
                    customer.add(field.getKey(), field.getValue());
                }
            }
            return new Answer(200, withoutPassword(customer));
        });
        route("POST", "/api/v1/customerorders", (path, query, body) -> {
            JsonObject order = body.getAsJsonObject();
            JsonObject branch = find("branches", order.get("branchId").getAsInt());
            order.addProperty("id", nextId("customerOrders"));
            order.add("companyId", branch.get("companyId"));
            order.addProperty("orderDate", ZonedDateTime.now(ZoneId.of(text(branch, "timeZone"))).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            order.addProperty("orderConfirmationStatus", "ORDERCONFIRMATION".equals(text(branch, "orderConfirmationSetting")) ? "PENDING" : "AUTOCONFIRMED");
            order.addProperty("orderStatus", "PROCESSED");
            list("customerOrders").add(order);
            return new Answer(200, order);
        });
        route("GET", "/api/v1/paymentmethods", (path, query, body) -> {
            JsonArray methods = new JsonArray();
            for (JsonElement method : find("branches", Integer.parseInt(query.get("branchId"))).getAsJsonArray("paymentMethods")) {
                boolean matches = true;
                for (String field : new String[]{"paymentType", "orderType", "status"}) {
                    matches &= query.get(field) == null || query.get(field).equals(text(method.getAsJsonObject(), field));
                }
                if (matches) {
                    methods.add(method);
                }
            }
            return new Answer(200, methods);
        });
        route("POST", "/api/v1/onesignalcredentials", (path, query, body) -> {
            array(find("customers", body.getAsJsonObject().get("customerID").getAsInt()), "oneSignalCredentials").add(body);
            return new Answer(200, body);
        });
        route("GET", "/api/v1/orderdiscountruletransactions", (path, query, body) -> new Answer(200, new JsonArray()));
        route("GET", "/api/v1/promocodediscountruletransactions", (path, query, body) -> new Answer(200, new JsonArray()));
        route("GET", "/api/v1/preorderings/(delivery|collection|curbside|catering)", (path, query, body) ->
                new Answer(200, preOrderSessions(find("branches", Integer.parseInt(query.get("branchId"))), ORDER_TYPES.get(path.group(1)))));
        route("POST", "/api/v1/preorderings/book", (path, query, body) -> {
            if (isBooked(body.getAsJsonObject().get("id").getAsInt())) {
                return new Answer(200, false);
            }
            JsonObject booking = body.getAsJsonObject();
            booking.addProperty("customerId", Integer.parseInt(query.get("customerId")));
            list("bookings").add(booking);
            return new Answer(200, true);
        });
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

        route("POST", "/rest/transid", (path, query, body) -> new Answer(200, new JsonPrimitive(
                ZonedDateTime.now(ZoneId.of(query.get("timeZone"))).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + "-" + (++transactions))));
        route("POST", "/rest/paymentmethod-rule/charge-surcharge", (path, query, body) -> {
            JsonObject order = body.getAsJsonObject().getAsJsonObject("customerOrder");
            JsonElement method = body.getAsJsonObject().get("paymentMethod");
            BigDecimal surcharge = method == null || method.isJsonNull() ? BigDecimal.ZERO : surcharge(order, method.getAsJsonObject());
            order.addProperty("surCharge", surcharge);
            order.addProperty("subTotal", decimal(order, "subTotal").add(surcharge));
            return new Answer(200, order);
        });
        route("POST", "/rest/orderdiscount-rule/calculate-discount", (path, query, body) -> {
            JsonObject order = body.getAsJsonObject().getAsJsonObject("customerOrder");
            JsonObject branch = find("branches", body.getAsJsonObject().getAsJsonObject("branch").get("id").getAsInt());
            order.addProperty("orderDiscount", orderDiscount(order, branch));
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
            list("payPalCharges").add(body);
            JsonObject response = new JsonObject();
            response.addProperty("success", false);
            response.addProperty("message", "Not paid: the payment stand-in takes no payment");
            return new Answer(200, response);
        });
        route("GET", "/api/v1/paypal/checkout", (path, query, body) -> new Answer(200, list("payPalCharges")));
    }

    private void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    /** The named collection of the data, made empty when the seed has none. */
    JsonArray list(String name) {
        return array(data, name);
    }

    /** The record's named array, made empty when the record has none. */
    private static JsonArray array(JsonObject record, String name) {
        if (!record.has(name)) {
            record.add(name, new JsonArray());
        }
        return record.getAsJsonArray(name);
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
        String time = String.format(Locale.ROOT, "%02d:%02d", now.getHour(), now.getMinute());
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

    /**
     * The payment method's surcharge: none once the subtotal reaches the method's free amount,
     * else charge mode 1 its flat charge and mode 2 the charge as a rate of the food amount.
     */
    static BigDecimal surcharge(JsonObject order, JsonObject method) {
        BigDecimal freeAmount = decimal(method, "freeAmount");
        if (freeAmount != null && freeAmount.signum() > 0 && decimal(order, "subTotal").compareTo(freeAmount) >= 0) {
            return BigDecimal.ZERO;
        }
        BigDecimal charge = decimal(method, "charge") != null ? decimal(method, "charge") : BigDecimal.ZERO;
        int chargeMode = method.has("chargeMode") ? method.get("chargeMode").getAsInt() : 0;
        return chargeMode == 1 ? charge : chargeMode == 2 ? decimal(order, "amount").multiply(charge) : BigDecimal.ZERO;
    }

    /**
     * The first of the branch's order-discount rules that is active, not archived, not expired,
     * for the order's type and payment, and whose subtotal the food amount reaches: charge mode 1
     * a flat discount, mode 2 a rate of the food amount.
     */
    static BigDecimal orderDiscount(JsonObject order, JsonObject branch) {
        String today = ZonedDateTime.now(ZoneId.of(text(branch, "timeZone"))).format(DateTimeFormatter.ISO_LOCAL_DATE);
        BigDecimal amount = decimal(order, "amount");
        for (JsonElement element : branch.getAsJsonArray("orderDiscountRules")) {
            JsonObject rule = element.getAsJsonObject();
            if (rule.get("active").getAsBoolean() && !rule.get("archive").getAsBoolean()
                    && (text(rule, "expiryDate") == null || text(rule, "expiryDate").compareTo(today) >= 0)
                    && text(rule, "orderType").equals(text(order, "orderType")) && text(rule, "paymentType").equals(text(order, "paymentType"))
                    && amount.compareTo(decimal(rule, "subTotal")) >= 0) {
                return rule.get("chargeMode").getAsInt() == 1 ? decimal(rule, "discount") : amount.multiply(decimal(rule, "discount"));
            }
        }
        return BigDecimal.ZERO;
    }

    private static final Map<String, String> ORDER_TYPES = new HashMap<>();

    static {
        ORDER_TYPES.put("delivery", "DELIVERY");
        ORDER_TYPES.put("collection", "COLLECTION");
        ORDER_TYPES.put("curbside", "CURB-SIDE");
        ORDER_TYPES.put("catering", "CATERING");
    }

    /**
     * The next three days on which the branch's service of this order type takes pre-orders,
     * each with its half-hour slots inside the opening times that start after the service's
     * lead time and are not booked yet. A slot's id tells its day and time.
     */
    JsonArray preOrderSessions(JsonObject branch, String orderType) {
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of(text(branch, "timeZone")));
        JsonArray sessions = new JsonArray();
        for (JsonElement element : filter("services", "branchId", text(branch, "id"))) {
            JsonObject service = element.getAsJsonObject();
            if (!orderType.equals(text(service, "orderType")) || !service.get("hasPreOrdering").getAsBoolean()) {
                continue;
            }
            ZonedDateTime earliest = now.plusMinutes(service.get("orderTime").getAsInt());
            for (int day = 0; day < 3; day++) {
                ZonedDateTime date = now.plusDays(day).truncatedTo(java.time.temporal.ChronoUnit.DAYS);
                JsonArray slots = new JsonArray();
                for (int minutes = 0; minutes < 24 * 60; minutes += 30) {
                    ZonedDateTime slot = date.plusMinutes(minutes);
                    int id = (int) slot.toLocalDate().toEpochDay() * 100 + minutes / 30;
                    if (slot.isAfter(earliest) && isOpen(service, slot) && !isBooked(id)) {
                        JsonObject timeSlot = new JsonObject();
                        timeSlot.addProperty("id", id);
                        timeSlot.addProperty("timeSlot", String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60));
                        slots.add(timeSlot);
                    }
                }
                if (slots.size() > 0) {
                    JsonObject session = new JsonObject();
                    session.addProperty("date", date.toLocalDate().toString());
                    session.addProperty("day", date.getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, Locale.ENGLISH));
                    session.add("preOrderTimeSlots", slots);
                    sessions.add(session);
                }
            }
        }
        return sessions;
    }

    private boolean isBooked(int slotId) {
        for (JsonElement booking : list("bookings")) {
            if (booking.getAsJsonObject().get("id").getAsInt() == slotId) {
                return true;
            }
        }
        return false;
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
