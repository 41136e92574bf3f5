package com.obvizo.v2.core.data.commerce.models;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.modules.commerce.data.types.BagActionType;
import com.obvizo.v2.modules.commerce.data.types.BagRequestType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * One line of the bag: a variant and its quantity. The id of a line is its variant's id. A line
 * changed while offline keeps the request to replay (its type and action) until it is sent.
 */
public class GBBagVariant extends AbsCommerceBaseModel {

    private static final String TAG = GBBagVariant.class.getSimpleName();

    private static final String KEY_OFFLINE = "offline";
    private static final String KEY_OFFLINE_REQUEST_TYPE = "offline_request_type";
    private static final String KEY_OFFLINE_ACTION_TYPE = "offline_action_type";
    private static final String KEY_QUANTITY_CHANGED = "quantity_changed";

    private GBVariant mVariant;
    private int mQuantity;
    private int mRealQty;
    private Date mCreatedAt;
    private int mQuantityChanged;
    private boolean mIsOffline;
    private BagRequestType mOfflineRequestType;
    private BagActionType mOfflineBagActionType;

    /**
     * A line built from the server's bag, or from the JSON written by getItemJsonString.
     */
    public GBBagVariant(JSONObject json) {
        super(json);
        if (json == null) {
            json = new JSONObject();
        }
        mVariant = new GBVariant(json.optJSONObject("variant"));
        // Server lines may lack "id"; falling back keeps a line's id equal to its variant's.
        if (id == null) {
            id = mVariant.id;
        }
        mQuantity = json.optInt("quantity", 0);
        // A missing real_qty is taken as the quantity.
        mRealQty = json.optInt("real_qty", mQuantity);
        mCreatedAt = optDate(json, "created_at");
        // These keys come only from toJson, so server lines start unchanged and online.
        mQuantityChanged = json.optInt(KEY_QUANTITY_CHANGED, 0);
        mIsOffline = json.optBoolean(KEY_OFFLINE, false);
        String requestType = optString(json, KEY_OFFLINE_REQUEST_TYPE);
        // valueOf throws on an unknown name. Stored names come from name(), so renaming an enum
        // constant makes cached bags fail to load.
        mOfflineRequestType = requestType != null ? BagRequestType.valueOf(requestType) : null;
        String actionType = optString(json, KEY_OFFLINE_ACTION_TYPE);
        mOfflineBagActionType = actionType != null ? BagActionType.valueOf(actionType) : null;
    }

    /**
     * A line made locally (offline add): the whole quantity counts as changed.
     */
    public GBBagVariant(int quantity, GBVariant variant) {
        // variant must not be null; its id is read here.
        mVariant = variant;
        id = variant.id;
        mQuantity = quantity;
        mRealQty = quantity;
        // The whole quantity counts as a change, e.g. adding 2 gives 2.
        mQuantityChanged = quantity;
        mCreatedAt = new Date();
    }

    public GBVariant getVariant() {
        return mVariant;
    }

    public int getQuantity() {
        return mQuantity;
    }

    /**
     * Sets the quantity; the difference is added to the quantity changed since the line was
     * loaded.
     */
    public void setQuantity(int quantity) {
        // E.g. loaded at 3, set to 5 then 4: the change is +1; removals make it negative. real_qty
        // is left as it was.
        mQuantityChanged += quantity - mQuantity;
        mQuantity = quantity;
    }

    /**
     * No bound is applied; a negative amount lowers the quantity, even below zero.
     */
    public void addQuantity(int quantity) {
        setQuantity(mQuantity + quantity);
    }

    public int getQuantityChanged() {
        return mQuantityChanged;
    }

    /**
     * Quantity the shop can really deliver for this line (the server's "real_qty").
     */
    public int getReal_qty() {
        return mRealQty;
    }

    /**
     * When the line was put in the bag; null when the server gives no date.
     */
    public Date getCreatedAt() {
        return mCreatedAt;
    }

    /**
     * True while one more unit fits in the variant's stock.
     */
    public boolean hasMoreInStock() {
        // Equal to the stock means full.
        return mVariant.getStock() == GBVariant.UNLIMITED_STOCK || mQuantity < mVariant.getStock();
    }

    public double getTotalPrice() {
        // E.g. 2.5 × 3 = 7.5; stock is not considered here.
        return mVariant.price * mQuantity;
    }

    public double getTotalStrikePrice() {
        return mVariant.compareAt * mQuantity;
    }

    public boolean isOffline() {
        return mIsOffline;
    }

    public void setOffline(boolean offline) {
        mIsOffline = offline;
    }

    public BagRequestType getOfflineRequestType() {
        return mOfflineRequestType;
    }

    public void setOfflineRequestType(BagRequestType requestType) {
        mOfflineRequestType = requestType;
    }

    public BagActionType getOfflineBagActionType() {
        return mOfflineBagActionType;
    }

    public void setOfflineBagActionType(BagActionType bagActionType) {
        mOfflineBagActionType = bagActionType;
    }

    /**
     * The line's current state, offline fields included, so a cached bag keeps pending changes.
     */
    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("quantity", mQuantity);
            json.put("real_qty", mRealQty);
            if (mCreatedAt != null) {
                // Written in UTC with whole seconds, the form optDate reads back.
                json.put("created_at", formatDate(mCreatedAt));
            }
            // The variant's own stored text is reparsed, so its format is the variant's to decide.
            json.put("variant", new JSONObject(mVariant.getItemJsonString()));
            json.put(KEY_QUANTITY_CHANGED, mQuantityChanged);
            json.put(KEY_OFFLINE, mIsOffline);
            // Written only when set, so an absent key reads back as null.
            if (mOfflineRequestType != null) {
                json.put(KEY_OFFLINE_REQUEST_TYPE, mOfflineRequestType.name());
            }
            if (mOfflineBagActionType != null) {
                json.put(KEY_OFFLINE_ACTION_TYPE, mOfflineBagActionType.name());
            }
        } catch (JSONException e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
        return json;
    }

    @Override
    public String getItemJsonString() {
        return toJson().toString();
    }
}
