// Part of the stand-in shop server for tests and the start command (the real servers can't be had).
package bpm.sushibox.stubs;

import bpm.sushibox.stubs.ShopData.Customer;
import bpm.sushibox.stubs.ShopData.Token;
import bpm.sushibox.stubs.StandInServer.ApiError;
import bpm.sushibox.stubs.StandInServer.Call;

import java.util.Map;

/**
 * The user-account API: register, login, tokens (user, anonymous, refresh, logout), profile,
 * passwords, addresses, saved cards and push tokens; plus the password-reset mail of the
 * commerce API.
 */
final class UserApi {

    private static final String USER = "/userapi/v2/{wz}/user";

    private final ShopData mData;

    UserApi(ShopData data) {
        mData = data;
    }

    void addRoutes(StandInServer server) {
        server.route("POST", USER + "/login", call -> {
            Map<String, Object> body = call.json();
            Customer customer = mData.customerByEmail(String.valueOf(body.get("email")));
            if (customer == null || !customer.passwordHash.equals(ShopData.hash(customer.salt, String.valueOf(body.get("password"))))) {
                throw new ApiError(401, 2002, "shop_error_wrong_credentials", "Wrong e-mail or password");
            }
            return mData.userJson(customer, mData.issueToken(customer.id, null));
        });
        server.route("POST", USER + "/customer/register", this::register);
        server.route("POST", USER + "/refresh", call -> {
            Map<String, Object> body = call.json();
            // The old token stays known, so two refreshes racing with it both succeed
            Token old = mData.tokens.get(String.valueOf(body.get("token")));
            Customer customer = old != null && old.userId != null ? mData.customers.get(old.userId) : null;
            if (customer == null || !customer.email.equalsIgnoreCase(String.valueOf(body.get("email")))) {
                throw new ApiError(401, 2103, "shop_error_jwt_malformed", "This token cannot be refreshed");
            }
            return Json.obj("token", mData.issueToken(customer.id, old.udid).value);
        });
        server.route("POST", USER + "/expiredtoken", call -> {
            mData.tokens.remove(String.valueOf(call.json().get("token")));
            return Json.obj();
        });
        server.route("GET", "/commerceapi/v1.3/front/auth/{wz}/recognize/", call -> {
            String udid = call.header("JWT-Uuid");
            if (udid == null || udid.isEmpty()) {
                throw new ApiError(400, 2004, "shop_error_missing_device", "The JWT-Uuid header is required");
            }
            return Json.obj("token", mData.issueToken(null, udid).value);
        });
        server.route("POST", "/commerceapi/v1.3/mail/{wz}/mail/pwdreset/", call -> {
            Customer customer = mData.customerByEmail(String.valueOf(call.json().get("email")));
            if (customer == null) {
                throw new ApiError(404, 2005, "shop_error_user_not_found", "No account with this e-mail");
            }
            // The mail would carry a link with the user id and this token
            mData.resetTokens.put(customer.email, mData.issueToken(customer.id, null).value);
            return Json.obj();
        });

        server.route("GET", USER + "/{uid}/", call -> mData.userJson(customer(call), null));
        server.route("PATCH", USER + "/{uid}/", call -> {
            Customer customer = customer(call);
            Map<String, Object> body = call.json();
            String email = body.get("email") != null ? Json.str(body.get("email")).trim() : null;
            if (email != null && !email.equalsIgnoreCase(customer.email)) {
                if (!email.contains("@")) {
                    throw new ApiError(400, 2004, "shop_error_invalid_email", "Invalid e-mail address");
                }
                if (mData.customerByEmail(email) != null) {
                    throw new ApiError(409, 2001, "shop_error_email_exists", "An account already uses this e-mail");
                }
                customer.email = email;
            }
            if (body.containsKey("newphone")) {
                customer.phone = Json.str(body.get("newphone"));
            }
            Map<String, Object> fields = Json.map(body.get("customer"));
            if (fields != null) {
                customer.firstName = fields.containsKey("first_name") ? Json.str(fields.get("first_name")) : customer.firstName;
                customer.lastName = fields.containsKey("last_name") ? Json.str(fields.get("last_name")) : customer.lastName;
                customer.bday = fields.containsKey("bday") ? Json.str(fields.get("bday")) : customer.bday;
            }
            return mData.userJson(customer, null);
        });
        server.route("PATCH", USER + "/{uid}/customer", call -> {
            Customer customer = customer(call);
            Map<String, Object> body = call.json();
            for (String key : new String[]{"default_shipping_address", "default_billing_address"}) {
                if (body.get(key) != null) {
                    String addressId = Json.str(body.get(key));
                    if (customer.addresses.stream().noneMatch(address -> address.get("id").equals(addressId))) {
                        throw new ApiError(404, 2017, "shop_error_address_not_found", "No such address");
                    }
                    if (key.startsWith("default_shipping")) {
                        customer.defaultShipping = addressId;
                    } else {
                        customer.defaultBilling = addressId;
                    }
                }
            }
            return mData.customerJson(customer);
        });
        server.route("POST", USER + "/{uid}/pwdchange", call -> {
            Customer customer = customer(call);
            Map<String, Object> body = call.json();
            if (!customer.passwordHash.equals(ShopData.hash(customer.salt, String.valueOf(body.get("oldpwd"))))) {
                throw new ApiError(403, 2003, "shop_error_wrong_password", "The current password is wrong");
            }
            setPassword(customer, body.get("newpwd"));
            // The user's other sessions end with the old password
            mData.tokens.values().removeIf(token -> customer.id.equals(token.userId));
            return Json.obj("token", mData.issueToken(customer.id, null).value);
        });
        server.route("POST", USER + "/{uid}/pwdreset", call -> {
            Customer customer = customer(call);
            setPassword(customer, call.json().get("newpwd"));
            mData.tokens.values().removeIf(token -> customer.id.equals(token.userId));
            mData.resetTokens.remove(customer.email);
            return Json.obj();
        });

        server.route("POST", USER + "/{uid}/address/", call -> {
            Customer customer = customer(call);
            Map<String, Object> address = ShopData.newAddress(call.json(), mData.nextId());
            customer.addresses.add(address);
            if (customer.defaultShipping == null) {
                customer.defaultShipping = (String) address.get("id");
            }
            return address;
        });
        server.route("DELETE", USER + "/{uid}/address/{id}/", call -> {
            Customer customer = customer(call);
            String addressId = call.arg(2);
            if (!customer.addresses.removeIf(address -> address.get("id").equals(addressId))) {
                throw new ApiError(404, 2017, "shop_error_address_not_found", "No such address");
            }
            customer.defaultShipping = addressId.equals(customer.defaultShipping) ? null : customer.defaultShipping;
            customer.defaultBilling = addressId.equals(customer.defaultBilling) ? null : customer.defaultBilling;
            return Json.obj();
        });

        server.route("GET", USER + "/{uid}/sca/cardsList", call -> Json.obj("data", mData.cardsJson(customer(call))));
        server.route("POST", USER + "/{uid}/sca/setDefaultCard", call -> {
            Customer customer = customer(call);
            Map<String, Object> card = card(customer, Json.str(call.json().get("card_id")));
            customer.defaultCard = (String) card.get("id");
            return card;
        });
        server.route("DELETE", USER + "/{uid}/sca/deleteCard/{card}", call -> {
            Customer customer = customer(call);
            Map<String, Object> card = card(customer, call.arg(2));
            customer.cards.remove(card);
            if (card.get("id").equals(customer.defaultCard)) {
                customer.defaultCard = customer.cards.isEmpty() ? null : (String) customer.cards.get(0).get("id");
            }
            return Json.obj("data", mData.cardsJson(customer));
        });
        server.route("POST", USER + "/{uid}/cb/setup_intent/", call -> {
            Customer customer = customer(call);
            return Json.obj("client_secret", "seti_" + customer.id + "_secret_" + ShopData.randomHex(8));
        });

        server.route("POST", USER + "/{uid}/communication/", call -> {
            customer(call).pushTokens.add(Json.str(call.json().get("value")));
            return Json.obj();
        });
        server.route("DELETE", USER + "/{uid}/communication/", call -> {
            customer(call).pushTokens.remove(Json.str(call.json().get("value")));
            return Json.obj();
        });
    }

    /**
     * The customer of the path ({uid}), for the customer's own token.
     */
    private Customer customer(Call call) {
        return mData.requireCustomer(mData.authorize(call), call.arg(1));
    }

    private static Map<String, Object> card(Customer customer, String cardId) {
        for (Map<String, Object> card : customer.cards) {
            if (card.get("id").equals(cardId)) {
                return card;
            }
        }
        throw new ApiError(404, 2060, "shop_error_card_not_found", "No such card");
    }

    private void setPassword(Customer customer, Object password) {
        if (password == null || String.valueOf(password).length() < 6) {
            throw new ApiError(400, 2004, "shop_error_invalid_password", "The password needs at least 6 characters");
        }
        mData.setPassword(customer, String.valueOf(password));
    }

    /**
     * A new customer (e-mail, password, optional names, phone and addresses), logged in at once.
     */
    private Object register(Call call) {
        Map<String, Object> body = call.json();
        String email = body.get("email") != null ? Json.str(body.get("email")).trim() : "";
        if (!email.contains("@")) {
            throw new ApiError(400, 2004, "shop_error_invalid_email", "Invalid e-mail address");
        }
        if (mData.customerByEmail(email) != null) {
            throw new ApiError(409, 2001, "shop_error_email_exists", "An account already uses this e-mail");
        }
        Customer customer = new Customer();
        setPassword(customer, body.get("password"));
        customer.id = mData.nextId();
        customer.email = email;
        customer.firstName = body.get("first_name") != null ? Json.str(body.get("first_name")) : "";
        customer.lastName = body.get("last_name") != null ? Json.str(body.get("last_name")) : "";
        customer.phone = body.get("phone") != null ? Json.str(body.get("phone")) : "";
        Map<String, Object> shipping = Json.map(body.get("shipping_address"));
        if (shipping != null) {
            Map<String, Object> address = ShopData.newAddress(shipping, mData.nextId());
            customer.addresses.add(address);
            customer.defaultShipping = (String) address.get("id");
            customer.defaultBilling = customer.defaultShipping;
        }
        Map<String, Object> billing = Json.map(body.get("billing_address"));
        if (billing != null) {
            Map<String, Object> address = ShopData.newAddress(billing, mData.nextId());
            customer.addresses.add(address);
            customer.defaultBilling = (String) address.get("id");
        }
        mData.customers.put(customer.id, customer);
        return mData.userJson(customer, mData.issueToken(customer.id, null));
    }
}
