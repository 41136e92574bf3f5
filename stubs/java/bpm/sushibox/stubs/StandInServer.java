// Part of the stand-in shop server for tests and the start command (the real servers can't be had).
package bpm.sushibox.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Local replacement of the shop's servers (commerce API, user-account API, geo API and image
 * host), answering on 127.0.0.1 over HTTPS. The hosts are pointed at it by a hosts file
 * (stubs/hosts, -Djdk.net.hosts.file) and its certificate is trusted through a trust store.
 * <p>
 * System properties: standin.port (default 443), standin.keystore (PKCS12 key store with the
 * certificate), standin.keystore.password (default "changeit"), standin.data (the stubs/data
 * directory, default "stubs/data").
 */
public final class StandInServer {

    private static StandInServer sInstance;

    private final HttpsServer mServer;
    private final ShopData mData;
    private final List<Route> mRoutes = new ArrayList<>();
    private volatile boolean mOffline;

    private StandInServer(HttpsServer server, ShopData data) {
        mServer = server;
        mData = data;
        new CatalogApi(data).addRoutes(this);
        new ShopApi(data).addRoutes(this);
        new UserApi(data).addRoutes(this);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        }));
        // Started from a daemon thread, the server's dispatcher thread is a daemon too and never
        // keeps the JVM alive
        Thread starter = new Thread(mServer::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Starts the server once per JVM; later calls return the running one.
     */
    public static synchronized StandInServer start() {
        if (sInstance == null) {
            try {
                int port = Integer.parseInt(System.getProperty("standin.port", "443"));
                char[] password = System.getProperty("standin.keystore.password", "changeit").toCharArray();
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
                    keyStore.load(in, password);
                }
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keyStore, password);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(keyManagers.getKeyManagers(), null, null);
                HttpsServer server = HttpsServer.create(new InetSocketAddress(System.getProperty("standin.address", "127.0.0.1"), port), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                sInstance = new StandInServer(server, new ShopData(System.getProperty("standin.data", "stubs/data")));
            } catch (Exception e) {
                throw new IllegalStateException("The stand-in server could not start", e);
            }
        }
        return sInstance;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in server listening on 127.0.0.1:" + System.getProperty("standin.port", "443"));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------------------
    // Test accessors
    // ---------------------------------------------------------------------------------------------

    /**
     * Back to the initial data: the catalog with its stock, no bags, orders, customers or tokens.
     */
    public void reset() {
        mOffline = false;
        synchronized (mData) {
            mData.reset();
        }
    }

    /**
     * Takes the server off line (true) or back on line: while off line it closes every
     * connection without an answer, as when the shop's servers can't be reached. reset() brings
     * it back on line.
     */
    public void setOffline(boolean offline) {
        mOffline = offline;
    }

    /**
     * The card processors' stand-ins answer "unpaid" for an order until this is called for it.
     * An order already waiting for an outside payment (OFFLINEPAYMENT) becomes PAID.
     */
    public void setPaymentPaid(String orderId) {
        synchronized (mData) {
            mData.paidOrderIds.add(orderId);
            ShopData.Order order = mData.orders.get(orderId);
            if (order != null && ShopData.STATUS_OFFLINEPAYMENT.equals(order.status)) {
                order.status = ShopData.STATUS_PAID;
            }
        }
    }

    /**
     * The payment services the shop offers, by name in the shop's order (the available services
     * and each order's available_payment_methods); reset() restores the seed's list.
     */
    public void setPaymentServices(String... names) {
        synchronized (mData) {
            Json.map(mData.seed.get("payment_services")).put("services", new ArrayList<Object>(List.of(names)));
        }
    }

    /**
     * Switches the shop's fast checkout (shop infos "fast_checkout_enabled").
     */
    public void setFastCheckoutEnabled(boolean enabled) {
        synchronized (mData) {
            mData.infos.put("fast_checkout_enabled", enabled);
        }
    }

    /**
     * Switches the shop's guest orders (shop infos "guest_order_enabled"): without them a shopper
     * signs up to order.
     */
    public void setGuestOrderEnabled(boolean enabled) {
        synchronized (mData) {
            mData.infos.put("guest_order_enabled", enabled);
        }
    }

    /**
     * Makes every token issued so far expired, so the next authenticated call gets error 2101.
     */
    public void expireTokens() {
        synchronized (mData) {
            for (ShopData.Token token : mData.tokens.values()) {
                token.expiresAt = 0;
            }
        }
    }

    /**
     * Lines of the bag of a device udid or of a customer id: variant id to quantity; empty when
     * there is no such bag.
     */
    public Map<String, Integer> getBagQuantities(String udidOrCustomerId) {
        synchronized (mData) {
            ShopData.Bag bag = mData.findBag(udidOrCustomerId);
            return bag != null ? new LinkedHashMap<>(bag.lines) : new LinkedHashMap<>();
        }
    }

    /**
     * Sets a line of a device's anonymous bag (made when missing), as the bag API does when the
     * shopper sets that quantity.
     */
    public void putInBag(String udid, String variantId, int quantity) {
        synchronized (mData) {
            mData.addToBag(mData.bagFor(udid, null), variantId, quantity);
        }
    }

    /**
     * The customer with that e-mail as the user API gives it, or null.
     */
    public Map<String, Object> getCustomer(String email) {
        synchronized (mData) {
            ShopData.Customer customer = mData.customerByEmail(email);
            return customer != null ? mData.userJson(customer, null) : null;
        }
    }

    /**
     * A customer as the sign-up makes one, with saved addresses (their fields as the address API
     * takes them); the first address is the default shipping and billing address. Returns the
     * customer id.
     */
    @SafeVarargs
    public final String addCustomer(String email, String password, String firstName, String lastName, String phone,
                                    Map<String, Object>... addresses) {
        synchronized (mData) {
            ShopData.Customer customer = new ShopData.Customer();
            customer.id = mData.nextId();
            customer.email = email;
            mData.setPassword(customer, password);
            customer.firstName = firstName;
            customer.lastName = lastName;
            customer.phone = phone;
            for (Map<String, Object> fields : addresses) {
                customer.addresses.add(ShopData.newAddress(fields, mData.nextId()));
            }
            if (!customer.addresses.isEmpty()) {
                customer.defaultShipping = (String) customer.addresses.get(0).get("id");
                customer.defaultBilling = customer.defaultShipping;
            }
            mData.customers.put(customer.id, customer);
            return customer.id;
        }
    }

    /**
     * A card saved for the customer at the card processor (what a confirmed setup intent
     * records); the first card becomes the default. Returns the card's source id.
     */
    public String addCard(String email, String brand, String last4, int expMonth, int expYear) {
        synchronized (mData) {
            ShopData.Customer customer = mData.customerByEmail(email);
            String id = "card_" + mData.nextId();
            customer.cards.add(Json.obj("id", id, "card", Json.obj("brand", brand, "last4", last4,
                    "exp_month", expMonth, "exp_year", expYear)));
            if (customer.defaultCard == null) {
                customer.defaultCard = id;
            }
            return id;
        }
    }

    /**
     * The cards saved for the customer with that e-mail, as the cards list gives them (sources
     * and default_source).
     */
    public Map<String, Object> getCards(String email) {
        synchronized (mData) {
            return mData.cardsJson(mData.customerByEmail(email));
        }
    }

    /**
     * A placed and paid order of the customer with that e-mail, as a finished checkout leaves it:
     * the lines (variant id to quantity, taken from the stock), the customer's identity, the
     * shipping and billing address (its fields as the checkout sends them), the first shipping
     * method that serves it and the customer's note. Returns the order id.
     */
    public String addPaidOrder(String email, Map<String, Integer> lines, Map<String, Object> address, String customerNote) {
        synchronized (mData) {
            ShopData.Customer customer = mData.customerByEmail(email);
            ShopData.Order order = new ShopData.Order();
            order.id = mData.nextId();
            order.number = "SB" + order.id;
            order.createdAt = ShopData.now();
            order.lines.putAll(lines);
            order.userId = customer.id;
            order.email = customer.email;
            order.firstName = customer.firstName;
            order.lastName = customer.lastName;
            order.phone = customer.phone;
            order.customerNote = customerNote;
            order.acceptTerms = true;
            order.shippingAddress = ShopData.newAddress(address, null);
            order.billingAddress = ShopData.newAddress(address, null);
            order.shippingMethodId = Json.str(mData.availableMethods(order).get(0).get("id"));
            mData.orders.put(order.id, order);
            mData.placeOrder(order, ShopData.STATUS_PAID, "Sandbox");
            return order.id;
        }
    }

    /**
     * Every order, oldest first, as the checkout API gives it.
     */
    public List<Map<String, Object>> getOrders() {
        synchronized (mData) {
            List<Map<String, Object>> orders = new ArrayList<>();
            for (ShopData.Order order : mData.orders.values()) {
                orders.add(mData.orderJson(order));
            }
            return orders;
        }
    }

    /**
     * The token the last password-reset mail for that e-mail would carry, or null.
     */
    public String getPasswordResetToken(String email) {
        synchronized (mData) {
            return mData.resetTokens.get(email);
        }
    }

    /**
     * Changes the price of a variant, as the shop's back office does; reset() restores it.
     */
    public void setVariantPrice(String variantId, double price) {
        synchronized (mData) {
            mData.variants.get(variantId).put("price", price);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Routing
    // ---------------------------------------------------------------------------------------------

    interface Handler {
        Object handle(Call call);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;
        /**
         * Index of the "{wz}" (shop id) segment among the arguments, -1 without one.
         */
        final int shopArg;

        Route(String method, Pattern pattern, Handler handler, int shopArg) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
            this.shopArg = shopArg;
        }
    }

    /**
     * Adds a route; "{x}" in the path is one path segment, handed to the handler as call.arg(i).
     * A "{wz}" segment must be the shop's webzine id. A trailing slash is optional.
     */
    void route(String method, String path, Handler handler) {
        List<String> names = new ArrayList<>();
        Matcher placeholders = Pattern.compile("\\{([a-z]+)\\}").matcher(path);
        while (placeholders.find()) {
            names.add(placeholders.group(1));
        }
        String regex = path.replaceAll("\\{[a-z]+\\}", "([^/]+)");
        if (regex.endsWith("/")) {
            regex = regex.substring(0, regex.length() - 1);
        }
        mRoutes.add(new Route(method, Pattern.compile(regex + "/?"), handler, names.indexOf("wz")));
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (mOffline) {
            exchange.close();
            return;
        }
        Object result;
        int status = 200;
        try {
            Call call = new Call(exchange);
            result = null;
            Route found = null;
            for (Route route : mRoutes) {
                Matcher matcher = route.pattern.matcher(call.path);
                if (matcher.matches() && route.method.equals(call.method)) {
                    call.args = new String[matcher.groupCount()];
                    for (int i = 0; i < call.args.length; i++) {
                        call.args[i] = URLDecoder.decode(matcher.group(i + 1), StandardCharsets.UTF_8);
                    }
                    found = route;
                    break;
                }
            }
            if (found == null || found.shopArg >= 0 && !call.args[found.shopArg].equals(mData.webzineId)) {
                throw new ApiError(404, 1404, "shop_error_not_found", "No such endpoint: " + call.method + " " + call.path);
            }
            synchronized (mData) {
                result = found.handler.handle(call);
            }
        } catch (ApiError error) {
            status = error.status;
            result = error.body;
        } catch (RuntimeException e) {
            status = 400;
            result = new ApiError(400, 1000, "shop_error_bad_request", String.valueOf(e.getMessage())).body;
        }

        byte[] bytes;
        if (result instanceof Redirect) {
            exchange.getResponseHeaders().set("Location", ((Redirect) result).url);
            status = 302;
            bytes = new byte[0];
        } else if (result instanceof byte[]) {
            bytes = (byte[]) result;
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else if (result instanceof String) {
            bytes = ((String) result).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        } else {
            bytes = Json.write(result).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * A handler's answer sending the browser on to another address (HTTP 302).
     */
    static final class Redirect {
        final String url;

        Redirect(String url) {
            this.url = url;
        }
    }

    /**
     * One request: method (the X-HTTP-Method-Override header wins), path, query, headers and body.
     */
    static final class Call {
        final String method;
        final String path;
        final String rawQuery;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final String body;
        private final HttpExchange mExchange;
        String[] args;

        Call(HttpExchange exchange) throws IOException {
            mExchange = exchange;
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            method = override != null ? override.toUpperCase() : exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath();
            rawQuery = exchange.getRequestURI().getRawQuery();
            parseParams(rawQuery, query);
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }

        String arg(int index) {
            return args[index];
        }

        /**
         * First value of a query parameter, or null.
         */
        String param(String name) {
            List<String> values = query.get(name);
            return values != null && !values.isEmpty() ? values.get(0) : null;
        }

        List<String> params(String name) {
            return query.getOrDefault(name, new ArrayList<>());
        }

        String header(String name) {
            return mExchange.getRequestHeaders().getFirst(name);
        }

        /**
         * This request's address without its page parameter, ending in "page=" for another page.
         */
        String nextPageBase() {
            StringBuilder url = new StringBuilder("https://").append(header("Host")).append(path).append('?');
            for (String pair : rawQuery != null ? rawQuery.split("&") : new String[0]) {
                if (!pair.isEmpty() && !pair.startsWith("page=")) {
                    url.append(pair).append('&');
                }
            }
            return url.append("page=").toString();
        }

        /**
         * The body as an object: JSON, or form fields (a=1&b=2) as text values for a form
         * content type; empty when there is no body.
         */
        Map<String, Object> json() {
            String text = body.trim();
            String type = header("Content-Type");
            Map<String, Object> map = new LinkedHashMap<>();
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                Map<String, List<String>> form = new LinkedHashMap<>();
                parseParams(text, form);
                form.forEach((key, values) -> map.put(key, values.get(0)));
            } else if (!text.isEmpty()) {
                Object parsed = Json.parse(text);
                if (!(parsed instanceof Map)) {
                    throw new ApiError(400, 1000, "shop_error_bad_request", "The body is not a JSON object");
                }
                map.putAll(Json.map(parsed));
            }
            return map;
        }

        static void parseParams(String raw, Map<String, List<String>> into) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, StandardCharsets.UTF_8);
                String value = eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8) : "";
                into.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }
    }

    /**
     * An error answer in the shape the app reads (ErrorAPIResponse): error_code, error_language_var,
     * error_description and error_ids.
     */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final Map<String, Object> body;

        ApiError(int status, int code, String languageVar, String description) {
            this(status, code, languageVar, description, new ArrayList<>());
        }

        ApiError(int status, int code, String languageVar, String description, List<Object> ids) {
            super(description);
            this.status = status;
            body = Json.obj("error_code", String.valueOf(code), "error_language_var", languageVar,
                    "error_description", Json.obj("message", description), "error_ids", ids);
        }
    }
}
