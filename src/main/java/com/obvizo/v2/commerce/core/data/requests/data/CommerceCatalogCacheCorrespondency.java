/*
 * Records which variant IDs are cached for one catalog section, when that record was last
 * refreshed and a total count, and persists itself as JSON. getItemJsonString writes the keys
 * sectionId, timestamp, totalCount and variantIds, which the JSON constructor reads back.
 * shouldRenewCache compares the timestamp with an allowed age. The paged getListVariantIds serves
 * the stored IDs one page at a time.
 */
package com.obvizo.v2.commerce.core.data.requests.data;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommerceCatalogCacheCorrespondency extends AbsCommerceBaseModel {

    private static final String TAG = CommerceCatalogCacheCorrespondency.class.getSimpleName();

    //ID du Catalog
    private String sectionId;

    //Timestamp de la dernière mise à jour en millisecondes
    private long timestamp;

    //Nombre total de variants accessibles dans ce cache
    private int totalCount;

    //Ensemble des ids accessible pour requêter les variants en cache
    private List<String> listVariantIds;

    /**
     * Leaves timestamp at 0, so renewal is reported for any allowed duration shorter than the
     * current epoch time until refreshTimestamp or setListVariantIds runs.
     */
    public CommerceCatalogCacheCorrespondency(String id, List<String> listVariant) {
        sectionId = id;
        listVariantIds = listVariant;
        this.totalCount = 0;
    }

    public CommerceCatalogCacheCorrespondency(JSONObject jsonObject) {

        // A null object leaves every field at its default, including a null ID list that
        // getListVariantIds later replaces with an empty one.
        if (jsonObject != null) {

            sectionId = jsonObject.optString("sectionId");
            timestamp = jsonObject.optLong("timestamp");
            totalCount = jsonObject.optInt("totalCount");

            listVariantIds = new ArrayList<>();

            JSONArray listIdsJsonArray = jsonObject.optJSONArray("variantIds");

            if (listIdsJsonArray != null) {

                for (int i = 0; i < listIdsJsonArray.length(); i++) {
                    listVariantIds.add(listIdsJsonArray.optString(i,""));
                }

            }
        }
    }


    public void setListVariantIds(List<String> listVariantIds) {

        this.listVariantIds = listVariantIds;
        // Replacing the list marks the record fresh; addVariantId does not touch the timestamp.
        refreshTimestamp();
    }


    public void addVariantId(String id) {
        listVariantIds.add(id);
    }


    public List<String> getListVariantIds() {
        if (listVariantIds == null) {
            listVariantIds = new ArrayList<>();
        }

        return listVariantIds;
    }


    public List<String> getListVariantIds(int page, int limitAsked) {
        int limit = limitAsked;
        List<String> list = getListVariantIds();

        // Pages are zero-based, and a limit that is zero, negative or larger than the size means
        // the whole list. With 10 IDs and limit 4, maxPage is 3 and page 1 gives indices 4 to 8.
        // Page 3 or higher is clamped to 3, giving start min(12, 10) = 10 and an empty list. The
        // result is a view backed by the stored list.
        if (limit <= 0 || limit > list.size()) limit = list.size();

        int maxPage = (int) Math.ceil((double)getListVariantIds().size() / limit);
        if (page > maxPage) page = maxPage;

        int rangeMax = Math.min((page + 1) * limit, list.size());

        return list.subList(Math.min(limit * page, rangeMax), rangeMax);
    }


    public void refreshTimestamp() {
        timestamp = Calendar.getInstance().getTimeInMillis();
    }


    public void clear() {
        // A timestamp of -1 makes shouldRenewCache return true whatever duration is allowed.
        timestamp = -1;
        listVariantIds.clear();
        totalCount = 0;


    }


    /**
     * Example: timestamp 1000, now 5000 and allowed 3000 give 4000 > 3000, so renewal is needed;
     * entries exactly 3000 apart do not renew.
     */
    public boolean shouldRenewCache(long allowedCacheDuration) {

        return (timestamp <= -1
                || Calendar.getInstance().getTimeInMillis() - timestamp > allowedCacheDuration);
    }


    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public String getItemJsonString() {

        String jsonString = "";

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sectionId", sectionId);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("totalCount", totalCount);
            JSONArray jsonArray = new JSONArray();

            if (listVariantIds != null && !listVariantIds.isEmpty()) {

                for (String str : listVariantIds) {

                    jsonArray.put(str);
                }
            }

            jsonObject.put("variantIds", jsonArray);

            jsonString = jsonObject.toString();

        } catch (JSONException e) {

            GBLog.e(TAG, e.getMessage(), e);
        }

        return jsonString;
    }


}
