// Part of the stand-in shop server for tests and the start command (the real servers can't be had).
package bpm.sushibox.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the stand-in server holds: the catalog and shop settings read from
 * stubs/data/catalog.json, and the bags, orders, customers and tokens made by the requests.
 * Also builds the JSON of each of them in the shapes the app parses. Callers hold the lock
 * (synchronized on this object).
 */
final class ShopData {

    static final String STATUS_ONGOING = "ONGOING";
    static final String STATUS_PAID = "PAID";
    static final String STATUS_OFFLINEPAYMENT = "OFFLINEPAYMENT";
    static final String STATUS_RECOVERED = "RECOVERED";

    private static final SecureRandom RANDOM = new SecureRandom();

    final Path imagesDir;
    private final String mSeedText;

    String webzineId;
    String imageBaseUrl;
    double taxRate;
    int perPage;
    long tokenLifetimeMs;
    Map<String, Object> seed;
    Map<String, Object> infos;
    List<Object> products;
    final Map<String, Map<String, Object>> variants = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> productOfVariant = new HashMap<>();

    final Map<String, Bag> bags = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Customer> customers = new LinkedHashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, String> resetTokens = new HashMap<>();
    final Set<String> paidOrderIds = new HashSet<>();
    private int mNextId;

    static final class Token {
        String value;
        String userId;
        String udid;
        long expiresAt;
    }

    static final class Bag {
        String id;
        String udid;
        String userId;
        /**
         * Variant id to quantity, in the order the lines were added.
         */
        final Map<String, Integer> lines = new LinkedHashMap<>();
        final Map<String, String> addedAt = new HashMap<>();
    }

    static final class Customer {
        String id;
        String email;
        String salt;
        String passwordHash;
        String firstName = "";
        String lastName = "";
        String phone = "";
        String bday = "";
        final List<Map<String, Object>> addresses = new ArrayList<>();
        String defaultShipping;
        String defaultBilling;
        final List<Map<String, Object>> cards = new ArrayList<>();
        String defaultCard;
        final Set<String> pushTokens = new HashSet<>();
    }

    static final class Order {
        String id;
        String number;
        String bagId;
        String udid;
        String userId;
        String status = STATUS_ONGOING;
        String createdAt;
        final Map<String, Integer> lines = new LinkedHashMap<>();
        String email = "";
        String firstName = "";
        String lastName = "";
        String phone = "";
        String company = "";
        String vatNumber = "";
        String customerNote = "";
        String promoCode;
        Map<String, Object> shippingAddress;
        String shippingAddressId;
        Map<String, Object> billingAddress;
        String billingAddressId;
        boolean shippingDiffersFromBilling;
        boolean acceptTerms;
        String shippingMethodId;
        Map<String, Object> selectedSlot;
        String paymentMethod;
        /**
         * The external processor's payment or preference id.
         */
        String paymentRef;
        /**
         * Page telling how to pay an order placed for a later payment (offline or ticket).
         */
        String instructionsUrl;
        String instructions;
    }

    ShopData(String dataDir) throws IOException {
        Path dir = Paths.get(dataDir).toAbsolutePath().normalize();
        imagesDir = dir.resolve("images");
        mSeedText = new String(Files.readAllBytes(dir.resolve("catalog.json")), StandardCharsets.UTF_8);
        reset();
    }

    /**
     * Reads the catalog again (so stock is back to its initial values) and forgets every bag,
     * order, customer and token.
     */
    void reset() {
        seed = Json.map(Json.parse(mSeedText));
        webzineId = (String) seed.get("webzine_id");
        imageBaseUrl = (String) seed.get("image_base_url");
        taxRate = Json.num(seed.get("tax_rate"), 0);
        perPage = (int) Json.num(seed.get("per_page"), 20);
        tokenLifetimeMs = (long) Json.num(seed.get("token_lifetime_seconds"), 3600) * 1000;
        infos = Json.map(seed.get("infos"));
        infos.put("id", webzineId);
        products = Json.list(seed.get("products"));
        variants.clear();
        productOfVariant.clear();
        for (Object product : products) {
            for (Object variant : Json.list(Json.map(product).get("variants"))) {
                String id = Json.str(Json.map(variant).get("id"));
                variants.put(id, Json.map(variant));
                productOfVariant.put(id, Json.map(product));
            }
        }
        bags.clear();
        orders.clear();
        customers.clear();
        tokens.clear();
        resetTokens.clear();
        paidOrderIds.clear();
        mNextId = 1000;
    }

    String nextId() {
        return String.valueOf(++mNextId);
    }

    static String randomHex(int bytes) {
        byte[] random = new byte[bytes];
        RANDOM.nextBytes(random);
        StringBuilder hex = new StringBuilder();
        for (byte b : random) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static String now() {
        return OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    static double money(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    /**
     * One page of a list (pages from 1): its results, the total count and, when more follow,
     * the next page's address (nextPageBase + number).
     */
    static Map<String, Object> page(List<Object> all, String pageParam, String perPageParam, int defaultPerPage, String nextPageBase) {
        int perPage = Math.max(1, (int) Json.num(perPageParam, defaultPerPage));
        int page = Math.max(1, (int) Json.num(pageParam, 1));
        List<Object> results = new ArrayList<>(all.subList(Math.min(all.size(), (page - 1) * perPage), Math.min(all.size(), page * perPage)));
        Map<String, Object> answer = Json.obj("count", all.size(), "results", results);
        if (nextPageBase != null && page * perPage < all.size()) {
            answer.put("next", nextPageBase + (page + 1));
        }
        return answer;
    }

    // ---------------------------------------------------------------------------------------------
    // Catalog
    // ---------------------------------------------------------------------------------------------

    Map<String, Object> product(String id) {
        for (Object product : products) {
            if (Json.str(Json.map(product).get("id")).equals(id)) {
                return Json.map(product);
            }
        }
        return null;
    }

    Map<String, Object> productBySlug(String slug) {
        for (Object product : products) {
            if (slug.equals(Json.map(product).get("slug"))) {
                return Json.map(product);
            }
        }
        return null;
    }

    static List<Object> variantsOf(Map<String, Object> product) {
        return Json.list(product.get("variants"));
    }

    /**
     * Units left, -1 when not limited.
     */
    static int stock(Map<String, Object> variant) {
        return (int) Json.num(variant.get("stock"), -1);
    }

    static double price(Map<String, Object> variant) {
        return Json.num(variant.get("price"), 0);
    }

    /**
     * The product's first variant in stock, or its first variant.
     */
    static Map<String, Object> defaultVariant(Map<String, Object> product) {
        for (Object variant : variantsOf(product)) {
            if (stock(Json.map(variant)) != 0) {
                return Json.map(variant);
            }
        }
        return Json.map(variantsOf(product).get(0));
    }

    Map<String, Object> media(String imageName) {
        return Json.obj("id", imageName, "url", imageBaseUrl + imageName + ".png");
    }

    /**
     * A product as GBProduct reads it; the full form adds the description, options, combinations
     * and suggestions.
     */
    Map<String, Object> productJson(Map<String, Object> product, boolean full) {
        Map<String, Object> json = Json.obj("id", Json.str(product.get("id")), "title", product.get("title"),
                "summary", product.get("summary"), "slug", product.get("slug"), "highlight", product.get("highlight"),
                "collections", product.get("collections"), "tags", product.get("tags"));
        List<Object> slides = new ArrayList<>();
        for (Object image : Json.list(product.get("images"))) {
            slides.add(media((String) image));
        }
        json.put("slides", slides);
        if (full) {
            json.put("description", product.get("description"));
            json.put("options", product.get("options"));
            List<Object> combinations = new ArrayList<>();
            for (Object variant : variantsOf(product)) {
                combinations.add(Json.obj("variant_id", Json.map(variant).get("id"),
                        "options", Json.map(variant).get("options")));
            }
            json.put("combinations", combinations);
            List<Object> similar = new ArrayList<>();
            for (Object similarId : Json.list(product.get("similar"))) {
                Map<String, Object> other = product(Json.str(similarId));
                Map<String, Object> variant = defaultVariant(other);
                similar.add(Json.obj("id", Json.str(other.get("id")), "variant_id", variant.get("id"),
                        "title", other.get("title"), "price", price(variant), "compare_at", Json.num(variant.get("compare_at"), 0),
                        "thumbnails", media((String) Json.list(other.get("images")).get(0))));
            }
            json.put("show_similar_products", !similar.isEmpty());
            json.put("similar_products", similar);
        }
        return json;
    }

    /**
     * The option values of a variant as GBVariant reads them (option id, name, position of the
     * value among the option's values, and the value).
     */
    static List<Object> optionValuesJson(Map<String, Object> product, Map<String, Object> variant) {
        List<Object> values = new ArrayList<>();
        Map<String, Object> selected = Json.map(variant.get("options"));
        for (Object optionObject : Json.list(product.get("options"))) {
            Map<String, Object> option = Json.map(optionObject);
            Object label = selected.get(option.get("id"));
            values.add(Json.obj("option", Json.obj("id", option.get("id"), "name", option.get("name"),
                    "position", Json.list(option.get("values")).indexOf(label)), "label", label));
        }
        return values;
    }

    /**
     * A variant with its product, as GBVariant reads it.
     */
    Map<String, Object> variantJson(Map<String, Object> variant, boolean fullProduct) {
        Map<String, Object> product = productOfVariant.get(Json.str(variant.get("id")));
        String image = variant.get("image") != null ? (String) variant.get("image") : (String) Json.list(product.get("images")).get(0);
        return Json.obj("id", Json.str(variant.get("id")), "price", price(variant),
                "compare_at", Json.num(variant.get("compare_at"), 0), "stock", stock(variant),
                "media", media(image), "product", productJson(product, fullProduct),
                "option_values", optionValuesJson(product, variant));
    }

    // ---------------------------------------------------------------------------------------------
    // Bags
    // ---------------------------------------------------------------------------------------------

    /**
     * The bag of a customer (userId set) or of a device, made when missing.
     */
    Bag bagFor(String udid, String userId) {
        for (Bag bag : bags.values()) {
            if (userId != null ? userId.equals(bag.userId) : bag.userId == null && udid.equals(bag.udid)) {
                return bag;
            }
        }
        Bag bag = new Bag();
        bag.id = nextId();
        bag.udid = udid;
        bag.userId = userId;
        bags.put(bag.id, bag);
        return bag;
    }

    /**
     * The customer's bag, else the device's anonymous bag; null when neither exists.
     */
    Bag findBag(String udidOrCustomerId) {
        for (Bag bag : bags.values()) {
            if (udidOrCustomerId.equals(bag.userId)) {
                return bag;
            }
        }
        for (Bag bag : bags.values()) {
            if (bag.userId == null && udidOrCustomerId.equals(bag.udid)) {
                return bag;
            }
        }
        return null;
    }

    void addToBag(Bag bag, String variantId, int quantity) {
        if (quantity <= 0) {
            bag.lines.remove(variantId);
            bag.addedAt.remove(variantId);
            return;
        }
        bag.addedAt.putIfAbsent(variantId, now());
        bag.lines.put(variantId, quantity);
    }

    /**
     * A bag line as GBBagVariant reads it; real_qty is what the stock can deliver.
     */
    Map<String, Object> lineJson(Bag bag, String variantId) {
        Map<String, Object> variant = variants.get(variantId);
        int quantity = bag.lines.getOrDefault(variantId, 0);
        int stock = stock(variant);
        return Json.obj("id", variantId, "quantity", quantity, "real_qty", stock < 0 ? quantity : Math.min(quantity, stock),
                "created_at", bag.addedAt.get(variantId), "variant", variantJson(variant, false));
    }

    Map<String, Object> bagJson(Bag bag) {
        List<Object> items = new ArrayList<>();
        double subtotal = 0;
        for (Map.Entry<String, Integer> line : bag.lines.entrySet()) {
            items.add(lineJson(bag, line.getKey()));
            if (stock(variants.get(line.getKey())) != 0) {
                subtotal += price(variants.get(line.getKey())) * line.getValue();
            }
        }
        return Json.obj("id", bag.id, "items", items, "subtotal", money(subtotal));
    }

    // ---------------------------------------------------------------------------------------------
    // Orders
    // ---------------------------------------------------------------------------------------------

    Map<String, Object> shippingMethod(String id) {
        for (Object method : Json.list(seed.get("shipping_methods"))) {
            if (Json.map(method).get("id").equals(id)) {
                return Json.map(method);
            }
        }
        return null;
    }

    /**
     * Methods open to the order: a zip-code delivery only reaches its zip prefixes (any, while
     * the order has no shipping address).
     */
    List<Map<String, Object>> availableMethods(Order order) {
        List<Map<String, Object>> methods = new ArrayList<>();
        String zipcode = order.shippingAddress != null ? Json.str(order.shippingAddress.get("zipcode")) : null;
        for (Object methodObject : Json.list(seed.get("shipping_methods"))) {
            Map<String, Object> method = Json.map(methodObject);
            boolean reaches = !"ZIPCODE".equals(method.get("shipping_type")) || zipcode == null || zipcode.isEmpty();
            for (Object prefix : Json.list(method.get("zip_prefixes"))) {
                reaches |= zipcode != null && zipcode.startsWith((String) prefix);
            }
            if (reaches) {
                methods.add(method);
            }
        }
        return methods;
    }

    /**
     * The method's slots from tomorrow on, in the shop's time zone; a slot is available while
     * fewer placed orders than its capacity use it.
     */
    List<Object> slots(Map<String, Object> method) {
        List<Object> slots = new ArrayList<>();
        ZoneId zone = ZoneId.of((String) Json.map(infos.get("timezone")).get("region"));
        int capacity = (int) Json.num(method.get("slot_capacity"), 1);
        for (int day = 1; day <= (int) Json.num(method.get("slot_days"), 0); day++) {
            String date = LocalDate.now(zone).plusDays(day).toString();
            for (Object time : Json.list(method.get("slot_times"))) {
                String[] range = ((String) time).split("-");
                int used = 0;
                for (Order order : orders.values()) {
                    if (!STATUS_ONGOING.equals(order.status) && !STATUS_RECOVERED.equals(order.status)
                            && method.get("id").equals(order.shippingMethodId) && order.selectedSlot != null
                            && date.equals(order.selectedSlot.get("date")) && range[0].equals(order.selectedSlot.get("start_time"))) {
                        used++;
                    }
                }
                slots.add(Json.obj("date", date, "start_time", range[0], "end_time", range[1], "available", used < capacity));
            }
        }
        return slots;
    }

    /**
     * The slot of the method with the same date and times, or null.
     */
    Map<String, Object> findSlot(Map<String, Object> method, Map<String, Object> wanted) {
        for (Object slot : slots(method)) {
            Map<String, Object> candidate = Json.map(slot);
            if (candidate.get("date").equals(wanted.get("date")) && candidate.get("start_time").equals(wanted.get("start_time"))
                    && candidate.get("end_time").equals(wanted.get("end_time"))) {
                return candidate;
            }
        }
        return null;
    }

    Map<String, Object> shippingMethodJson(Map<String, Object> method, Map<String, Object> selectedSlot) {
        return Json.obj("id", method.get("id"), "name", method.get("name"), "description", method.get("description"),
                "price", method.get("price"), "shipping_type", method.get("shipping_type"),
                "delivery_slots", Json.bool(infos.get("delivery_slots_enabled")) ? slots(method) : new ArrayList<>(),
                "selected_delivery_slot", selectedSlot);
    }

    int promoPercent(String code) {
        for (Object promo : Json.list(seed.get("promo_codes"))) {
            if (((String) Json.map(promo).get("code")).equalsIgnoreCase(code)) {
                return (int) Json.num(Json.map(promo).get("percent"), 0);
            }
        }
        return -1;
    }

    /**
     * Amounts of the order: subtotal of the lines, discount of the promo code, shipping, taxes
     * (prices include them) and total.
     */
    Map<String, Object> totals(Order order) {
        double subtotal = 0;
        for (Map.Entry<String, Integer> line : order.lines.entrySet()) {
            subtotal += price(variants.get(line.getKey())) * line.getValue();
        }
        double discount = order.promoCode != null ? money(subtotal * promoPercent(order.promoCode) / 100.0) : 0;
        Map<String, Object> method = order.shippingMethodId != null ? shippingMethod(order.shippingMethodId) : null;
        double shipping = method != null ? Json.num(method.get("price"), 0) : 0;
        double taxShare = taxRate / (1 + taxRate);
        return Json.obj("subtotal", money(subtotal), "discount", discount, "shipping_cost", shipping,
                "total", money(subtotal - discount + shipping), "pricing_details", Json.obj(
                        "tax_amount", money((subtotal - discount) * taxShare), "discount", discount,
                        "shipping", Json.obj("tax_amount", money(shipping * taxShare))));
    }

    /**
     * An ordered line as GBVariantOrder reads it (options by option name).
     */
    Map<String, Object> orderLineJson(String variantId, int quantity) {
        Map<String, Object> variant = variants.get(variantId);
        Map<String, Object> product = productOfVariant.get(variantId);
        Map<String, Object> options = new LinkedHashMap<>();
        for (Object value : optionValuesJson(product, variant)) {
            options.put((String) Json.map(Json.map(value).get("option")).get("name"), Json.map(value).get("label"));
        }
        return Json.obj("id", variantId, "product", productJson(product, false), "price", price(variant),
                "compare_at", Json.num(variant.get("compare_at"), 0), "quantity", quantity,
                "media", media((String) Json.list(product.get("images")).get(0)), "options", options);
    }

    /**
     * Why the order cannot be paid yet, or null when it can: it needs lines in stock, an e-mail,
     * the terms accepted, an available shipping method (with a free slot when the shop uses
     * slots) and a shipping address unless it is picked up.
     */
    StandInServer.ApiError payBlocker(Order order) {
        Map<String, Object> method = order.shippingMethodId != null ? shippingMethod(order.shippingMethodId) : null;
        if (method == null || !availableMethods(order).contains(method)) {
            return new StandInServer.ApiError(400, 2015, "shop_error_no_shipping_method", "Choose a shipping method");
        }
        if (Json.bool(infos.get("delivery_slots_enabled"))) {
            Map<String, Object> slot = order.selectedSlot != null ? findSlot(method, order.selectedSlot) : null;
            if (slot == null || !Json.bool(slot.get("available"))) {
                return new StandInServer.ApiError(400, 2016, "shop_error_delivery_slot_unavailable", "This delivery slot is no longer available");
            }
        }
        Map<String, Object> address = order.shippingAddress;
        if (!"PICKUP".equals(method.get("shipping_type")) && (address == null || "".equals(address.getOrDefault("street", ""))
                || "".equals(address.getOrDefault("zipcode", "")) || "".equals(address.getOrDefault("city", "")))) {
            return new StandInServer.ApiError(400, 2024, "shop_error_shipping_address_missing", "A shipping address is required");
        }
        if ("MANDATORY".equals(infos.get("phone_number_visibility")) && order.phone.isEmpty()) {
            return new StandInServer.ApiError(400, 2025, "shop_error_phone_missing", "A phone number is required");
        }
        if (!order.acceptTerms) {
            return new StandInServer.ApiError(400, 2018, "shop_error_terms_not_accepted", "The terms of service must be accepted");
        }
        if (order.email.isEmpty()) {
            return new StandInServer.ApiError(400, 2004, "shop_error_email_missing", "An e-mail address is required");
        }
        for (Map.Entry<String, Integer> line : order.lines.entrySet()) {
            StandInServer.ApiError error = stockError(variants.get(line.getKey()), line.getValue());
            if (error != null) {
                return error;
            }
        }
        return null;
    }

    /**
     * Error 2019 when the variant is out of stock, 2020 when fewer units are left than wanted.
     */
    static StandInServer.ApiError stockError(Map<String, Object> variant, int wanted) {
        int stock = stock(variant);
        List<Object> ids = new ArrayList<>(List.of(Json.str(variant.get("id"))));
        if (wanted > 0 && stock == 0) {
            return new StandInServer.ApiError(400, 2019, "shop_error_out_of_stock", "This product is out of stock", ids);
        }
        if (stock > 0 && wanted > stock) {
            return new StandInServer.ApiError(400, 2020, "shop_error_not_enough_stock", "Only " + stock + " left", ids);
        }
        return null;
    }

    Map<String, Object> orderJson(Order order) {
        Map<String, Object> json = Json.obj("id", order.id, "order_number", order.number, "status", order.status,
                "created_at", order.createdAt, "promo_code", order.promoCode, "email", order.email,
                "first_name", order.firstName, "last_name", order.lastName, "phone", order.phone,
                "company", order.company, "vat_number", order.vatNumber, "customer_note", order.customerNote,
                "accept_terms", order.acceptTerms, "shipping_differs_from_billing", order.shippingDiffersFromBilling,
                "shipping_address", order.shippingAddress, "shipping_address_id", order.shippingAddressId,
                "billing_address", order.billingAddress, "billing_address_id", order.billingAddressId);
        List<Object> items = new ArrayList<>();
        for (Map.Entry<String, Integer> line : order.lines.entrySet()) {
            items.add(orderLineJson(line.getKey(), line.getValue()));
        }
        json.put("items", items);
        json.putAll(totals(order));
        List<Object> methods = new ArrayList<>();
        List<Object> types = new ArrayList<>();
        for (Map<String, Object> method : availableMethods(order)) {
            methods.add(shippingMethodJson(method, null));
            if (!types.contains(method.get("shipping_type"))) {
                types.add(method.get("shipping_type"));
            }
        }
        Map<String, Object> method = order.shippingMethodId != null ? shippingMethod(order.shippingMethodId) : null;
        json.put("shipping_method", method != null ? shippingMethodJson(method, order.selectedSlot) : null);
        json.put("available_shipping_methods", methods);
        json.put("available_shipping_types", types);
        json.put("available_payment_methods", seed.get("payment_services"));
        json.put("ready_to_pay", payBlocker(order) == null);
        json.put("has_receipt", method != null && "PICKUP".equals(method.get("shipping_type")));
        json.put("transaction", Json.obj("payment_method", order.paymentMethod != null ? order.paymentMethod : ""));
        if (order.instructionsUrl != null) {
            json.put("mercadopago", Json.obj("url", order.instructionsUrl));
        }
        return json;
    }

    /**
     * The open order is placed with that status (PAID, or OFFLINEPAYMENT awaiting a payment made
     * outside): the stock is taken and the ordered lines leave the bag.
     */
    void placeOrder(Order order, String status, String paymentMethod) {
        order.status = status;
        order.paymentMethod = paymentMethod;
        for (Map.Entry<String, Integer> line : order.lines.entrySet()) {
            Map<String, Object> variant = variants.get(line.getKey());
            if (stock(variant) > 0) {
                variant.put("stock", (long) Math.max(0, stock(variant) - line.getValue()));
            }
        }
        Bag bag = bags.get(order.bagId);
        if (bag != null) {
            for (String variantId : order.lines.keySet()) {
                addToBag(bag, variantId, 0);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Customers and tokens
    // ---------------------------------------------------------------------------------------------

    Customer customerByEmail(String email) {
        for (Customer customer : customers.values()) {
            if (customer.email.equalsIgnoreCase(email)) {
                return customer;
            }
        }
        return null;
    }

    static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    void setPassword(Customer customer, String password) {
        customer.salt = randomHex(8);
        customer.passwordHash = hash(customer.salt, password);
    }

    Token issueToken(String userId, String udid) {
        Token token = new Token();
        // The header is named JWT, but this value is not a JWT with header, payload and signature.
        // It is an opaque random string with no claims, valid only while it is in tokens, and its
        // expiry and user come from this Token. So reset() voids every token issued before it.
        token.value = "jwt." + randomHex(16);
        token.userId = userId;
        token.udid = udid;
        token.expiresAt = System.currentTimeMillis() + tokenLifetimeMs;
        tokens.put(token.value, token);
        return token;
    }

    /**
     * The valid token of the request (JWT header); the error codes are those the app renews its
     * token on: 1999 no token, 2103 unknown token, 2101 expired, 3104 for another user.
     */
    Token authorize(StandInServer.Call call) {
        String value = call.header("JWT");
        if (value == null || value.isEmpty()) {
            throw new StandInServer.ApiError(401, 1999, "shop_error_jwt_empty", "A JWT is required");
        }
        Token token = tokens.get(value);
        if (token == null) {
            throw new StandInServer.ApiError(401, 2103, "shop_error_jwt_malformed", "Unknown JWT");
        }
        if (token.expiresAt < System.currentTimeMillis()) {
            throw new StandInServer.ApiError(401, 2101, "shop_error_jwt_expired", "The JWT has expired");
        }
        String userId = call.header("JWT-User-Id");
        if (token.userId != null ? !token.userId.equals(userId) : userId != null) {
            throw new StandInServer.ApiError(401, 3104, "shop_error_jwt_aud", "The JWT was not issued to this user");
        }
        return token;
    }

    /**
     * The customer with that id, when the token is the customer's own.
     */
    Customer requireCustomer(Token token, String userId) {
        if (!userId.equals(token.userId)) {
            throw new StandInServer.ApiError(401, 3104, "shop_error_jwt_aud", "The JWT was not issued to this user");
        }
        Customer customer = customers.get(userId);
        if (customer == null) {
            throw new StandInServer.ApiError(404, 2005, "shop_error_user_not_found", "No such user");
        }
        return customer;
    }

    Map<String, Object> customerJson(Customer customer) {
        return Json.obj("id", customer.id, "first_name", customer.firstName, "last_name", customer.lastName,
                "email", customer.email, "phone", customer.phone, "bday", customer.bday,
                "default_shipping_address", customer.defaultShipping, "default_billing_address", customer.defaultBilling,
                "addresses", new ArrayList<Object>(customer.addresses));
    }

    /**
     * The user as the user API gives it (id, e-mail, customer), with a token when one is handed
     * out.
     */
    Map<String, Object> userJson(Customer customer, Token token) {
        Map<String, Object> json = Json.obj("id", customer.id, "email", customer.email, "customer", customerJson(customer));
        if (token != null) {
            json.put("token", token.value);
        }
        return json;
    }

    /**
     * The saved cards as the cards list gives them ("data" of the reply).
     */
    Map<String, Object> cardsJson(Customer customer) {
        return Json.obj("sources", new ArrayList<Object>(customer.cards), "default_source", customer.defaultCard);
    }

    /**
     * An address from the fields of a request, with that id (a customer address) or none (an
     * order's own address).
     */
    static Map<String, Object> newAddress(Map<String, Object> fields, String id) {
        Map<String, Object> address = id != null ? Json.obj("id", id) : Json.obj();
        for (String key : new String[]{"first_name", "last_name", "company", "vat_number", "street", "extra",
                "zipcode", "city", "country", "state"}) {
            address.put(key, fields.get(key) != null ? Json.str(fields.get(key)) : "");
        }
        address.put("is_shipping", Json.bool(fields.get("is_shipping")));
        return address;
    }
}
