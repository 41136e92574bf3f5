package com.obvizo.v2.commerce.core.data.requests.interfaces;

import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;

/**
 *  CommerceAPIManagerListener interface which is responsible for
 *  passing the response of the APIs requests
 */
public interface CommerceAPIManagerListener<T extends AbsCommerceBaseModel> {

    /**
     * Called with the response of a request, typed to the model returned.
     */
    void onRequestResponse(CommerceAPIResponse<T> response);
}
