// Part of the stand-in shop server for tests and the start command (the real servers can't be had).
package bpm.sushibox.stubs;

import bpm.sushibox.stubs.ShopData.Bag;
import bpm.sushibox.stubs.ShopData.Customer;
import bpm.sushibox.stubs.ShopData.Order;
import bpm.sushibox.stubs.ShopData.Token;
import bpm.sushibox.stubs.StandInServer.ApiError;
import bpm.sushibox.stubs.StandInServer.Call;
import bpm.sushibox.stubs.StandInServer.Redirect;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Buying side of the commerce API: bags, checkout orders, order history and payments. Sandbox
 * and offline payments are the shop's own and settle the order; the card processors (card,
 * PayPal, MercadoPago) are stand-ins that answer "unpaid" until a test calls
 * StandInServer.setPaymentPaid for the order.
 */
final class ShopApi {

    private static final String FRONT = "/commerceapi/v1.3/front";

    private final ShopData mData;

    ShopApi(ShopData data) {
        mData = data;
    }

    void addRoutes(StandInServer server) {
        // Bags
        server.route("GET", FRONT + "/bag/{wz}/bag/{udid}/", call -> {
            mData.authorize(call);
            return mData.bagJson(mData.bagFor(call.arg(1), null));
        });
        server.route("GET", FRONT + "/bag/{wz}/bag/{udid}/{uid}/", call -> {
            mData.requireCustomer(mData.authorize(call), call.arg(2));
            Bag bag = mData.bagFor(call.arg(1), call.arg(2));
            // The device's bag and its orders join the customer's bag once the customer is known
            Bag deviceBag = mData.findBag(call.arg(1));
            if (deviceBag != null && deviceBag != bag && deviceBag.userId == null) {
                for (Map.Entry<String, Integer> line : new ArrayList<>(deviceBag.lines.entrySet())) {
                    mData.addToBag(bag, line.getKey(), bag.lines.getOrDefault(line.getKey(), 0) + line.getValue());
                    mData.addToBag(deviceBag, line.getKey(), 0);
                }
                for (Order order : mData.orders.values()) {
                    if (deviceBag.id.equals(order.bagId)) {
                        order.bagId = bag.id;
                    }
                }
            }
            return mData.bagJson(bag);
        });
        server.route("PUT", FRONT + "/bag/{wz}/item/{bag}/{variant}/", call -> changeLine(call, true));
        server.route("PATCH", FRONT + "/bag/{wz}/item/{bag}/{variant}/", call -> changeLine(call, false));
        server.route("POST", FRONT + "/bag/{wz}/recover/{order}/", call -> {
            Order order = ownOrder(mData.authorize(call), call.arg(1));
            requireOngoing(order);
            Bag bag = mData.bags.get(order.bagId);
            for (String variantId : new ArrayList<>(bag.lines.keySet())) {
                mData.addToBag(bag, variantId, 0);
            }
            order.lines.forEach((variantId, quantity) -> mData.addToBag(bag, variantId, quantity));
            order.status = ShopData.STATUS_RECOVERED;
            return mData.bagJson(bag);
        });
        server.route("POST", FRONT + "/bag/{wz}/repeat/{order}/", call -> {
            Token token = mData.authorize(call);
            Order order = ownOrder(token, call.arg(1));
            Bag bag = mData.bagFor(Json.str(call.json().getOrDefault("uuid", order.udid)), token.userId);
            order.lines.forEach((variantId, quantity) -> {
                int stock = ShopData.stock(mData.variants.get(variantId));
                int wanted = bag.lines.getOrDefault(variantId, 0) + quantity;
                mData.addToBag(bag, variantId, stock < 0 ? wanted : Math.min(wanted, stock));
            });
            return mData.bagJson(bag);
        });

        // Checkout
        server.route("POST", FRONT + "/checkout/{wz}/order/", this::createOrder);
        server.route("PATCH", FRONT + "/checkout/{wz}/order/{order}/", this::updateOrder);
        server.route("DELETE", FRONT + "/checkout/{wz}/order/{order}/", call -> {
            Order order = ownOrder(mData.authorize(call), call.arg(1));
            requireOngoing(order);
            mData.orders.remove(order.id);
            return Json.obj("id", order.id);
        });
        server.route("GET", FRONT + "/checkout/{wz}/orders/{uid}/", call -> {
            mData.requireCustomer(mData.authorize(call), call.arg(1));
            List<Object> placed = new ArrayList<>();
            for (Order order : mData.orders.values()) {
                if (call.arg(1).equals(order.userId) && isPlaced(order)) {
                    placed.add(0, mData.orderJson(order));
                }
            }
            return ShopData.page(placed, call.param("page"), call.param("per_page"), mData.perPage, call.nextPageBase());
        });
        server.route("GET", FRONT + "/checkout/{wz}/orders/{uid}/order/{order}/", call -> {
            mData.requireCustomer(mData.authorize(call), call.arg(1));
            Order order = mData.orders.get(call.arg(2));
            if (order == null || !call.arg(1).equals(order.userId)) {
                throw new ApiError(404, 2013, "shop_error_order_not_found", "No such order");
            }
            return mData.orderJson(order);
        });

        // Payments
        server.route("GET", FRONT + "/payment/{wz}/availableServices/", call -> {
            mData.authorize(call);
            return mData.seed.get("payment_services");
        });
        server.route("POST", FRONT + "/payment/{wz}/order/{order}/sandbox/pay/", call -> {
            Order order = payableOrder(call);
            mData.placeOrder(order, ShopData.STATUS_PAID, "Sandbox");
            return paymentJson(order, "SUCCESS");
        });
        server.route("POST", FRONT + "/payment/{wz}/order/{order}/offline/pay/", call -> {
            Order order = payableOrder(call);
            Map<String, Object> offline = Json.map(Json.map(mData.seed.get("payment_services")).get("offline"));
            awaitPayment(call, order, "Offline payment", offline.get("instructions") + " Questions: " + offline.get("email"));
            return paymentJson(order, "SUCCESS");
        });
        server.route("POST", FRONT + "/payment/{wz}/order/{order}/sca/cb/pay/", call -> {
            Order order = payableOrder(call);
            order.paymentMethod = "Card";
            return Json.obj("id", order.id, "client_secret", "pi_" + order.id + "_secret_" + ShopData.randomHex(8));
        });
        server.route("GET", FRONT + "/payment/{wz}/order/{order}/cb/getPaymentStatus/", call -> {
            Order order = ownOrder(mData.authorize(call), call.arg(1));
            if (isPlaced(order)) {
                return paymentJson(order, "SUCCESS");
            }
            if (mData.paidOrderIds.contains(order.id)) {
                mData.placeOrder(order, ShopData.STATUS_PAID, "Card");
                return paymentJson(order, "SUCCESS");
            }
            return paymentJson(order, "PENDING");
        });
        server.route("POST", FRONT + "/payment/{wz}/order/{order}/paypal/createPayment/", call -> {
            Order order = payableOrder(call);
            order.paymentMethod = "PayPal";
            order.paymentRef = "PAYID-" + ShopData.randomHex(6);
            Map<String, Object> answer = paymentJson(order, "PENDING");
            answer.put("final_redirect_url", "https://" + call.header("Host") + "/paypal/approve/" + order.id
                    + "?paymentId=" + order.paymentRef + "&return=" + encode(Json.str(call.json().get("return_url"))));
            return answer;
        });
        server.route("POST", FRONT + "/payment/{wz}/order/{order}/paypal/executePayment/", call -> {
            Order order = ownOrder(mData.authorize(call), call.arg(1));
            if (order.paymentRef == null || !order.paymentRef.equals(call.json().get("payment_id"))) {
                throw new ApiError(400, 2050, "shop_error_payment_unknown", "No such payment for this order");
            }
            return settleExternal(order, "PayPal");
        });
        server.route("POST", FRONT + "/payment/{wz}/order/{order}/mercado/createPayment/", call -> {
            Order order = payableOrder(call);
            order.paymentMethod = "MercadoPago";
            order.paymentRef = "PREF-" + ShopData.randomHex(6);
            Map<String, Object> answer = paymentJson(order, "PENDING");
            answer.put("final_redirect_url", "https://" + call.header("Host") + "/mercadopago/checkout/" + order.id
                    + "?preference_id=" + order.paymentRef + "&return=" + encode(Json.str(call.json().get("return_url"))));
            return answer;
        });
        server.route("POST", FRONT + "/payment/{wz}/order/{order}/mercado/executePayment/", call -> {
            Order order = ownOrder(mData.authorize(call), call.arg(1));
            Map<String, Object> body = call.json();
            if (order.paymentRef == null || !order.paymentRef.equals(body.get("preference_id"))) {
                throw new ApiError(400, 2050, "shop_error_payment_unknown", "No such payment for this order");
            }
            if (!mData.paidOrderIds.contains(order.id) && "ticket".equals(body.get("payment_type"))) {
                // A ticket is paid later at a counter: the order waits for that payment
                awaitPayment(call, order, "MercadoPago ticket", "Pay " + mData.totals(order).get("total") + " "
                        + mData.infos.get("currency") + " at any payment counter with the ticket " + body.get("collection_id") + ".");
                return paymentJson(order, "OFFLINEPAYMENT");
            }
            return settleExternal(order, "MercadoPago");
        });

        // Pages of the external processors' stand-ins: approving sends the browser back to the app.
        // On MercadoPago's page the shopper pays by card, or takes a ticket (payment_type=ticket)
        // to pay later at a counter.
        server.route("GET", "/paypal/approve/{order}", call -> new Redirect(call.param("return")
                + "&paymentId=" + call.param("paymentId") + "&PayerID=PAYER" + call.arg(0)));
        server.route("GET", "/mercadopago/checkout/{order}", call -> {
            String paymentType = call.param("payment_type") != null ? call.param("payment_type") : "credit_card";
            boolean approved = mData.paidOrderIds.contains(call.arg(0)) && !"ticket".equals(paymentType);
            return new Redirect(call.param("return") + "&collection_id=COL" + call.arg(0)
                    + "&collection_status=" + (approved ? "approved" : "pending")
                    + "&external_reference=" + call.arg(0) + "&payment_type=" + encode(paymentType)
                    + "&preference_id=" + call.param("preference_id"));
        });
        server.route("GET", "/payment/instructions/{order}", call -> {
            Order order = mData.orders.get(call.arg(0));
            if (order == null || order.instructions == null) {
                throw new ApiError(404, 2013, "shop_error_order_not_found", "No such order");
            }
            return "<html><body><h1>Order " + order.number + "</h1><p>" + order.instructions + "</p></body></html>";
        });
    }

    /**
     * The order is placed and waits for a payment made outside (OFFLINEPAYMENT); its instructions
     * page is the order's "mercadopago.url".
     */
    private void awaitPayment(Call call, Order order, String method, String instructions) {
        order.instructions = instructions;
        order.instructionsUrl = "https://" + call.header("Host") + "/payment/instructions/" + order.id;
        mData.placeOrder(order, ShopData.STATUS_OFFLINEPAYMENT, method);
    }

    private static String encode(String value) {
        return URLEncoder.encode(value != null ? value : "", StandardCharsets.UTF_8);
    }

    private static boolean isPlaced(Order order) {
        return !ShopData.STATUS_ONGOING.equals(order.status) && !ShopData.STATUS_RECOVERED.equals(order.status);
    }

    private static void requireOngoing(Order order) {
        if (!ShopData.STATUS_ONGOING.equals(order.status)) {
            throw new ApiError(409, 2014, "shop_error_order_closed", "The order is no longer open (" + order.status + ")");
        }
    }

    /**
     * The order, when the token may act on it: a customer's order needs the customer's token.
     */
    private Order ownOrder(Token token, String orderId) {
        Order order = mData.orders.get(orderId);
        if (order == null) {
            throw new ApiError(404, 2013, "shop_error_order_not_found", "No such order");
        }
        if (order.userId != null && !order.userId.equals(token.userId)) {
            throw new ApiError(401, 3104, "shop_error_jwt_aud", "The JWT was not issued to this user");
        }
        return order;
    }

    /**
     * PUT adds the quantity to the line, PATCH sets it (0 removes the line); the stock limits
     * both. Answers the line.
     */
    private Object changeLine(Call call, boolean add) {
        Token token = mData.authorize(call);
        Bag bag = mData.bags.get(call.arg(1));
        if (bag == null) {
            throw new ApiError(404, 2012, "shop_error_bag_not_found", "No such bag");
        }
        if (bag.userId != null && !bag.userId.equals(token.userId)) {
            throw new ApiError(401, 3104, "shop_error_jwt_aud", "The JWT was not issued to this user");
        }
        String variantId = call.arg(2);
        Map<String, Object> variant = mData.variants.get(variantId);
        if (variant == null) {
            throw new ApiError(404, 2011, "shop_error_variant_not_found", "No such variant", List.of(variantId));
        }
        int quantity = (int) Json.num(call.json().get("quantity"), -1);
        if (quantity < (add ? 1 : 0)) {
            throw new ApiError(400, 2004, "shop_error_invalid_quantity", "Invalid quantity");
        }
        int wanted = add ? bag.lines.getOrDefault(variantId, 0) + quantity : quantity;
        checkStock(variant, wanted);
        mData.addToBag(bag, variantId, wanted);
        return mData.lineJson(bag, variantId);
    }

    private static void checkStock(Map<String, Object> variant, int wanted) {
        ApiError error = ShopData.stockError(variant, wanted);
        if (error != null) {
            throw error;
        }
    }

    /**
     * An order made from the bag's quantities (real_quantities). A bag has one open order at a
     * time: while it exists the answer is an error naming it (order_id), which the app deletes.
     */
    private Object createOrder(Call call) {
        Token token = mData.authorize(call);
        Map<String, Object> body = call.json();
        Bag bag = mData.bags.get(Json.str(body.get("bag_id")));
        if (bag == null) {
            throw new ApiError(404, 2012, "shop_error_bag_not_found", "No such bag");
        }
        if (bag.userId != null && !bag.userId.equals(token.userId) || body.get("user_id") != null && !Json.str(body.get("user_id")).equals(token.userId)) {
            throw new ApiError(401, 3104, "shop_error_jwt_aud", "The JWT was not issued to this user");
        }
        for (Order order : mData.orders.values()) {
            if (bag.id.equals(order.bagId) && ShopData.STATUS_ONGOING.equals(order.status)) {
                ApiError error = new ApiError(409, 2023, "shop_error_order_exists", "The bag already has an open order");
                error.body.put("order_id", order.id);
                throw error;
            }
        }
        Map<String, Object> quantities = body.get("real_quantities") != null ? Json.map(body.get("real_quantities")) : new LinkedHashMap<>(bag.lines);
        List<Object> unknown = new ArrayList<>();
        for (String variantId : quantities.keySet()) {
            if (!mData.variants.containsKey(variantId)) {
                unknown.add(variantId);
            }
        }
        if (!unknown.isEmpty()) {
            throw new ApiError(400, 3001, "shop_error_products_not_found", "Some products no longer exist", unknown);
        }
        Order order = new Order();
        for (Map.Entry<String, Object> line : quantities.entrySet()) {
            int quantity = (int) Json.num(line.getValue(), 0);
            if (quantity > 0) {
                checkStock(mData.variants.get(line.getKey()), quantity);
                order.lines.put(line.getKey(), quantity);
            }
        }
        if (order.lines.isEmpty()) {
            throw new ApiError(400, 2021, "shop_error_empty_bag", "The bag is empty");
        }
        order.id = mData.nextId();
        order.number = "SB" + order.id;
        order.bagId = bag.id;
        order.udid = bag.udid;
        order.createdAt = ShopData.now();
        order.acceptTerms = Json.bool(body.get("accept_terms"));
        if (token.userId != null) {
            attachCustomer(order, mData.customers.get(token.userId));
        }
        mData.orders.put(order.id, order);
        return mData.orderJson(order);
    }

    /**
     * The order takes the customer's identity and default addresses where it has none.
     */
    private void attachCustomer(Order order, Customer customer) {
        order.userId = customer.id;
        order.email = customer.email;
        order.firstName = order.firstName.isEmpty() ? customer.firstName : order.firstName;
        order.lastName = order.lastName.isEmpty() ? customer.lastName : order.lastName;
        order.phone = order.phone.isEmpty() ? customer.phone : order.phone;
        if (order.shippingAddress == null && customer.defaultShipping != null) {
            order.shippingAddressId = customer.defaultShipping;
            order.shippingAddress = address(customer, customer.defaultShipping);
        }
        if (order.billingAddress == null && (customer.defaultBilling != null || customer.defaultShipping != null)) {
            order.billingAddressId = customer.defaultBilling != null ? customer.defaultBilling : customer.defaultShipping;
            order.billingAddress = address(customer, order.billingAddressId);
        }
    }

    private static Map<String, Object> address(Customer customer, String addressId) {
        for (Map<String, Object> address : customer.addresses) {
            if (address.get("id").equals(addressId)) {
                return new LinkedHashMap<>(address);
            }
        }
        throw new ApiError(404, 2017, "shop_error_address_not_found", "No such address");
    }

    /**
     * Changes the fields of the body: contact, addresses (by id or inline), shipping method and
     * delivery slot, promo code, note, terms, customer.
     */
    private Object updateOrder(Call call) {
        Token token = mData.authorize(call);
        Order order = ownOrder(token, call.arg(1));
        requireOngoing(order);
        Map<String, Object> body = call.json();
        if (body.get("user_id") != null) {
            if (!Json.str(body.get("user_id")).equals(token.userId)) {
                throw new ApiError(401, 3104, "shop_error_jwt_aud", "The JWT was not issued to this user");
            }
            attachCustomer(order, mData.customers.get(token.userId));
        }
        Customer customer = order.userId != null ? mData.customers.get(order.userId) : null;
        for (String kind : new String[]{"shipping", "billing"}) {
            Object id = body.get(kind + "_address_id");
            Map<String, Object> inline = Json.map(body.get(kind + "_address"));
            Map<String, Object> address = null;
            if (id != null) {
                if (customer == null) {
                    throw new ApiError(404, 2017, "shop_error_address_not_found", "No such address");
                }
                address = address(customer, Json.str(id));
            } else if (inline != null && !inline.isEmpty()) {
                address = ShopData.newAddress(inline, null);
            }
            if (address != null && kind.equals("shipping")) {
                order.shippingAddress = address;
                order.shippingAddressId = id != null ? Json.str(id) : null;
            } else if (address != null) {
                order.billingAddress = address;
                order.billingAddressId = id != null ? Json.str(id) : null;
            }
        }
        if (body.containsKey("email")) {
            order.email = Json.str(body.get("email"));
        }
        for (String key : new String[]{"first_name", "last_name", "phone", "company", "vat_number", "customer_note"}) {
            if (body.containsKey(key)) {
                String value = body.get(key) != null ? Json.str(body.get(key)) : "";
                switch (key) {
                    case "first_name": order.firstName = value; break;
                    case "last_name": order.lastName = value; break;
                    case "phone": order.phone = value; break;
                    case "company": order.company = value; break;
                    case "vat_number": order.vatNumber = value; break;
                    default: order.customerNote = value;
                }
            }
        }
        if (body.containsKey("accept_terms")) {
            order.acceptTerms = Json.bool(body.get("accept_terms"));
        }
        if (body.containsKey("shipping_differs_from_billing")) {
            order.shippingDiffersFromBilling = Json.bool(body.get("shipping_differs_from_billing"));
        }
        if (body.containsKey("promo_code")) {
            String code = Json.str(body.get("promo_code"));
            if (code != null && !code.trim().isEmpty() && mData.promoPercent(code.trim()) < 0) {
                throw new ApiError(400, 2030, "shop_error_promo_code_invalid", "Unknown promo code " + code);
            }
            // Kept as sent: the app compares the reply's code with the one it sent
            order.promoCode = code != null && !code.trim().isEmpty() ? code : null;
        }
        if (body.containsKey("shipping_method")) {
            setShippingMethod(order, Json.map(body.get("shipping_method")));
        }
        // A new address may put the chosen delivery out of reach
        if (order.shippingMethodId != null && !mData.availableMethods(order).contains(mData.shippingMethod(order.shippingMethodId))) {
            order.shippingMethodId = null;
            order.selectedSlot = null;
        }
        return mData.orderJson(order);
    }

    private void setShippingMethod(Order order, Map<String, Object> choice) {
        if (choice == null) {
            order.shippingMethodId = null;
            order.selectedSlot = null;
            return;
        }
        Map<String, Object> method = mData.shippingMethod(Json.str(choice.get("id")));
        if (method == null || !mData.availableMethods(order).contains(method)) {
            throw new ApiError(400, 2015, "shop_error_shipping_method_unavailable", "This shipping method is not available for the order");
        }
        Map<String, Object> slot = null;
        if (choice.get("selected_delivery_subslot") != null) {
            slot = mData.findSlot(method, Json.map(choice.get("selected_delivery_subslot")));
            if (slot == null || !Json.bool(slot.get("available"))) {
                throw new ApiError(400, 2016, "shop_error_delivery_slot_unavailable", "This delivery slot is no longer available");
            }
        }
        order.shippingMethodId = Json.str(method.get("id"));
        order.selectedSlot = slot;
    }

    /**
     * The order of the path, when it can be paid (see ShopData.payBlocker).
     */
    private Order payableOrder(Call call) {
        Order order = ownOrder(mData.authorize(call), call.arg(1));
        requireOngoing(order);
        ApiError blocker = mData.payBlocker(order);
        if (blocker != null) {
            throw blocker;
        }
        return order;
    }

    /**
     * Result of an external processor's payment: paid only once a test said so.
     */
    private Object settleExternal(Order order, String method) {
        if (isPlaced(order)) {
            return paymentJson(order, "SUCCESS");
        }
        if (!mData.paidOrderIds.contains(order.id)) {
            throw new ApiError(402, 2051, "shop_error_payment_not_approved", "The payment was not approved");
        }
        mData.placeOrder(order, ShopData.STATUS_PAID, method);
        return paymentJson(order, "SUCCESS");
    }

    private static Map<String, Object> paymentJson(Order order, String status) {
        return Json.obj("id", order.id, "status", status, "order_num", order.number, "email", order.email);
    }
}
