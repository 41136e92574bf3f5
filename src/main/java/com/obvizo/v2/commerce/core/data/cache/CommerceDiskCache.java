/*
 * Reads and writes commerce models as JSON text files, keyed by filename, through the inherited
 * DiskCache text methods.
 */
package com.obvizo.v2.commerce.core.data.cache;

import com.obvizo.v2.commerce.core.data.CommerceModelsFactory;
import com.obvizo.v2.core.common.utils.DiskCache;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;

import org.json.JSONObject;

public class CommerceDiskCache extends DiskCache {
    private static final String TAG = "CommerceDiskCache";

    public CommerceDiskCache(String path) {
        super(path);
    }

    public boolean saveCommerceModel(String filename, AbsCommerceBaseModel object) {
        // Serialises the model with its own getItemJsonString and returns the result of saveText.
        String jsonString = object.getItemJsonString();

        return saveText(jsonString, filename);
    }


    public <T extends AbsCommerceBaseModel> T getCommerceModel(String filename, Class<T> returnType) {
        try {
            String jsonCorrespondency = getText(filename);
            // Empty or missing text yields null. Any exception from parsing or from the models
            // factory is logged and also yields null, which callers such as the cache manager
            // treat as nothing stored.
            if (Utils.isStringValid(jsonCorrespondency)) {
                JSONObject rootJson = new JSONObject(jsonCorrespondency);
                return CommerceModelsFactory.jsonToObject(rootJson, returnType);
            }
        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
            return null;
        }

        // Stored content is either empty or doesn't exist
        return null;
    }



}
