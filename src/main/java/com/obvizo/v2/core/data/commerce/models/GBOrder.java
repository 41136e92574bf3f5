package com.obvizo.v2.core.data.commerce.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.data.GBCustomerAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An order: made from the bag at checkout (then patched step by step) or read back from the
 * order history. The public fields are those the checkout forms edit locally before sending
 * them (toUpdateOnServer marks pending edits). Parcelable so an order can be handed to the order
 * detail screen; the parcel carries the order as the server sent it, without local edits.
 */
public class GBOrder extends AbsCommerceBaseModel implements Parcelable {

    public enum GBOrderStatusType {
        ONGOING,
        PENDING,
        PAID,
        FULFILLED,
        DELIVERED,
        CANCELLED,
        EXPIRED,
        REFUND,
        RECOVERED,
        OFFLINEPAYMENT,
        UNKNOWN
    }

    /**
     * Amounts detailed by the server: taxes, discount and the shipping's own taxes.
     */
    public static class PricingDetails {

        public static class ShippingPricing {
            public double tax_amount;

            ShippingPricing(JSONObject json) {
                tax_amount = json != null ? json.optDouble("tax_amount", 0) : 0;
            }
        }

        public double taxAmount;
        public double discount;
        public ShippingPricing shipping;

        PricingDetails(JSONObject json) {
            taxAmount = json.optDouble("tax_amount", 0);
            discount = json.optDouble("discount", 0);
            shipping = new ShippingPricing(json.optJSONObject("shipping"));
        }

        public double getTaxAmount() {
            return taxAmount;
        }
    }

    /**
     * How an order was paid, as a label to show (e.g. "Card").
     */
    public static class TransactionOrderInfo {
        private final String mPaymentMethod;

        TransactionOrderInfo(JSONObject json) {
            mPaymentMethod = json != null ? json.optString("payment_method") : "";
        }

        public String getPaymentMethodAsString() {
            return mPaymentMethod;
        }
    }

    /**
     * Offline ("ticket") payment data: the page with the payment instructions.
     */
    public static class MercadoPagoOrderInfos {
        private final String mUrl;

        MercadoPagoOrderInfos(JSONObject json) {
            mUrl = optString(json, "url");
        }

        public String getUrl() {
            return mUrl;
        }
    }

    /**
     * The parcel holds a single string, the order's JSON, and reading it back parses that JSON
     * again.
     */
    public static final Creator<GBOrder> CREATOR = new Creator<GBOrder>() {
        @Override
        public GBOrder createFromParcel(Parcel in) {
            try {
                return new GBOrder(new JSONObject(in.readString()));
            } catch (JSONException e) {
                return new GBOrder(new JSONObject());
            }
        }

        @Override
        public GBOrder[] newArray(int size) {
            return new GBOrder[size];
        }
    };

    public String orderNumber;
    public String promoCode;
    public double subtotal;
    public double shippingCost;
    public double discount;
    public double total;
    public PricingDetails pricingDetails;

    public String firstName;
    public String lastName;
    public String email;
    public String phone;
    public String company;
    public String vatNumber;
    public String customerNote;

    public GBCustomerAddress shippingAddress;
    public String shippingAddressId;
    public GBCustomerAddress billingAddress;
    public String billingAddressId;

    /**
     * Method chosen for the order, null until one is.
     */
    public GBShippingMethod shippingMethod;
    public String shippingMethodId;
    public GBShippingMethod.ShippingType shippingType;
    public List<GBShippingMethod> availableShippingMethods = new ArrayList<>();
    /**
     * Ids of the available methods, in the same order.
     */
    public List<String> listShippingMethodIDS = new ArrayList<>();
    /**
     * Shipping type names offered by the shop for this order, e.g. ["ZIPCODE", "PICKUP"].
     */
    public List<String> availableShippingTypes = new ArrayList<>();
    /**
     * The same types as enum values, unknown names left out.
     */
    public List<GBShippingMethod.ShippingType> listShippingTypes = new ArrayList<>();
    public GBPaymentServicesInfo availablePaymentMethods;

    public boolean hasReceipt;
    /**
     * True when the server has everything it needs to take the payment.
     */
    public boolean readyToPay;
    public boolean acceptTerms;
    /**
     * True while the forms hold edits that are not sent yet.
     */
    public boolean toUpdateOnServer;

    private Date mCreatedAt;
    private GBOrderStatusType mStatusType;
    private List<GBVariantOrder> mItems = new ArrayList<>();
    private String mInvoiceUrl;
    private String mTrackingUrl;
    private TransactionOrderInfo mTransactionOrderInfo;
    private MercadoPagoOrderInfos mMercadoPagoOrderInfos;
    private StatsManager.PaymentMethod mStatsPaymentMethod;
    private StatsManager.CheckoutPath mStatsCheckoutPath;

    public GBOrder(JSONObject json) {
        super(json);
        if (json == null) {
            // The base was given null. Storing the empty object keeps mJsonObject in line with the
            // fields read from it.
            json = new JSONObject();
            mJsonObject = json;
        }
        orderNumber = json.optString("order_number");
        promoCode = optString(json, "promo_code");
        mCreatedAt = optDate(json, "created_at");
        // Matched case-insensitively on the enum name, so "paid" gives PAID and anything unmatched
        // gives UNKNOWN.
        mStatusType = parseStatus(optString(json, "status"));

        JSONArray items = optArray(json, "items");
        for (int i = 0; i < items.length(); i++) {
            mItems.add(new GBVariantOrder(items.optJSONObject(i)));
        }

        // The -1 default tells a missing subtotal apart from a real 0. The other amounts default
        // to 0.
        subtotal = json.optDouble("subtotal", -1);
        shippingCost = json.optDouble("shipping_cost", 0);
        discount = json.optDouble("discount", 0);
        total = json.optDouble("total", 0);
        JSONObject pricingJson = json.optJSONObject("pricing_details");
        // Null when the server sends no pricing_details. The nested shipping pricing, by contrast,
        // is always built once the details exist.
        pricingDetails = pricingJson != null ? new PricingDetails(pricingJson) : null;

        firstName = json.optString("first_name");
        lastName = json.optString("last_name");
        email = json.optString("email");
        phone = json.optString("phone");
        company = json.optString("company");
        vatNumber = json.optString("vat_number");
        customerNote = json.optString("customer_note");

        JSONObject shippingAddressJson = json.optJSONObject("shipping_address");
        shippingAddress = shippingAddressJson != null ? new GBCustomerAddress(shippingAddressJson) : null;
        shippingAddressId = optString(json, "shipping_address_id");
        JSONObject billingAddressJson = json.optJSONObject("billing_address");
        billingAddress = billingAddressJson != null ? new GBCustomerAddress(billingAddressJson) : null;
        billingAddressId = optString(json, "billing_address_id");

        JSONObject shippingMethodJson = json.optJSONObject("shipping_method");
        shippingMethod = shippingMethodJson != null ? new GBShippingMethod(shippingMethodJson) : null;
        // The id and type are copied from the method here. Assigning shippingMethod later leaves
        // them unchanged, while getShippingMethodName reads shippingMethod directly.
        shippingMethodId = shippingMethod != null ? shippingMethod.id : null;
        shippingType = shippingMethod != null ? shippingMethod.getShippingType() : GBShippingMethod.ShippingType.UNKNOWN;

        JSONArray methods = optArray(json, "available_shipping_methods");
        for (int i = 0; i < methods.length(); i++) {
            GBShippingMethod method = new GBShippingMethod(methods.optJSONObject(i));
            availableShippingMethods.add(method);
            // Added in step with availableShippingMethods, so the two lists share indexes.
            listShippingMethodIDS.add(method.id);
        }
        JSONArray types = optArray(json, "available_shipping_types");
        for (int i = 0; i < types.length(); i++) {
            String name = types.optString(i);
            // Every name is kept here, but only known types reach listShippingTypes. The two lists
            // can therefore differ in length and index, and hasShippingTypes counts only known
            // types.
            availableShippingTypes.add(name);
            GBShippingMethod.ShippingType type = GBShippingMethod.ShippingType.getType(name);
            if (type != GBShippingMethod.ShippingType.UNKNOWN) {
                listShippingTypes.add(type);
            }
        }
        JSONObject paymentMethodsJson = json.optJSONObject("available_payment_methods");
        // Always built, from an empty object when missing, so hasPaymentMethods never meets a
        // null.
        availablePaymentMethods = new GBPaymentServicesInfo(paymentMethodsJson != null ? paymentMethodsJson : new JSONObject());

        hasReceipt = json.optBoolean("has_receipt", false);
        readyToPay = json.optBoolean("ready_to_pay", false);
        acceptTerms = json.optBoolean("accept_terms", false);
        mInvoiceUrl = optString(json, "invoice_url");
        mTrackingUrl = optString(json, "tracking_url");
        mTransactionOrderInfo = new TransactionOrderInfo(json.optJSONObject("transaction"));
        JSONObject mercadoPagoJson = json.optJSONObject("mercadopago");
        mMercadoPagoOrderInfos = mercadoPagoJson != null ? new MercadoPagoOrderInfos(mercadoPagoJson) : null;
    }

    private static GBOrderStatusType parseStatus(String value) {
        if (value != null) {
            for (GBOrderStatusType status : GBOrderStatusType.values()) {
                if (status.name().equalsIgnoreCase(value)) {
                    return status;
                }
            }
        }
        return GBOrderStatusType.UNKNOWN;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public GBOrderStatusType getStatusType() {
        return mStatusType;
    }

    public List<GBVariantOrder> getItems() {
        return mItems;
    }

    /**
     * -1 when the server gives no subtotal.
     */
    public double getSubtotal() {
        return subtotal;
    }

    public double getShippingCost() {
        return shippingCost;
    }

    public double getTotal() {
        return total;
    }

    public PricingDetails getPricingDetails() {
        return pricingDetails;
    }

    public GBCustomerAddress getShippingAddress() {
        return shippingAddress;
    }

    public GBCustomerAddress getBillingAddress() {
        return billingAddress;
    }

    public String getShippingMethodId() {
        return shippingMethodId;
    }

    /**
     * Name of the chosen method, empty when none is chosen.
     */
    public String getShippingMethodName() {
        return shippingMethod != null ? shippingMethod.name : "";
    }

    /**
     * Type of the chosen method, UNKNOWN when none is chosen.
     */
    public GBShippingMethod.ShippingType getShippingType() {
        return shippingType;
    }

    public boolean hasShippingMethods() {
        return !availableShippingMethods.isEmpty();
    }

    public boolean hasShippingMethodSelected() {
        return shippingMethod != null;
    }

    /**
     * True when a method with that id is available for the order.
     */
    public boolean isShippingMethodValid(String shippingMethodId) {
        // The null check keeps a null id from matching a null entry in the list.
        return shippingMethodId != null && listShippingMethodIDS.contains(shippingMethodId);
    }

    /**
     * True when the chosen method is one of the available methods.
     */
    public boolean isSelectedShippingMethodValid() {
        // Checks shippingMethodId, not shippingMethod. The two can differ once either public field
        // is edited.
        return shippingMethodId != null && isShippingMethodValid(shippingMethodId);
    }

    public boolean hasShippingTypes() {
        return !listShippingTypes.isEmpty();
    }

    /**
     * Available methods of that type, in order; empty for a null type.
     */
    public List<GBShippingMethod> getShippingMethodsWithShippingType(GBShippingMethod.ShippingType shippingType) {
        List<GBShippingMethod> methods = new ArrayList<>();
        for (GBShippingMethod method : availableShippingMethods) {
            if (method.getShippingType() == shippingType) {
                methods.add(method);
            }
        }
        return methods;
    }

    public boolean hasShippingMethodsWithShippingType(GBShippingMethod.ShippingType shippingType) {
        return !getShippingMethodsWithShippingType(shippingType).isEmpty();
    }

    /**
     * Delivery slots of the available method with that id; empty when the method has none or is
     * not available.
     */
    public List<GBDeliverySlots> getDeliverySlotsForShippingMethod(String shippingMethodId) {
        for (GBShippingMethod method : availableShippingMethods) {
            // The first method with a matching id wins. Its own list is returned, not a copy,
            // while the fallback is a new list on each call.
            if (method.id != null && method.id.equals(shippingMethodId)) {
                return method.deliverySlots;
            }
        }
        return new ArrayList<>();
    }

    public boolean hasPaymentMethods() {
        // Only known services count, so an order whose service names are all unknown has no
        // payment methods here.
        return !availablePaymentMethods.services.isEmpty();
    }

    /**
     * Address of the invoice (PDF); null when there is none yet.
     */
    public String getInvoiceUrl() {
        return mInvoiceUrl;
    }

    /**
     * Parcel tracking page; null when the carrier gives none.
     */
    public String getTrackingUrl() {
        return mTrackingUrl;
    }

    public TransactionOrderInfo getTransactionOrderInfo() {
        return mTransactionOrderInfo;
    }

    /**
     * Null unless the order waits for an offline ("ticket") payment.
     */
    public MercadoPagoOrderInfos getMercadoPagoOrderInfos() {
        return mMercadoPagoOrderInfos;
    }

    /**
     * Payment method recorded for the purchase statistics.
     */
    public GBOrder setStatsPaymentMethod(StatsManager.PaymentMethod paymentMethod) {
        // Both setters return this so they can be chained.
        mStatsPaymentMethod = paymentMethod;
        return this;
    }

    /**
     * Checkout path recorded for the purchase statistics.
     */
    public GBOrder setStatsCheckoutPath(StatsManager.CheckoutPath checkoutPath) {
        mStatsCheckoutPath = checkoutPath;
        return this;
    }

    public StatsManager.PaymentMethod getStatsPaymentMethod() {
        return mStatsPaymentMethod;
    }

    public StatsManager.CheckoutPath getStatsCheckoutPath() {
        return mStatsCheckoutPath;
    }

    /**
     * The order the purchase statistics describe: this order, with its recorded method and path.
     */
    public GBOrder getStatsOrder() {
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the JSON held by the base is written, so the stats payment method and checkout path
        // set on this object are not carried. createFromParcel must read exactly this one string.
        dest.writeString(getItemJsonString());
    }
}
