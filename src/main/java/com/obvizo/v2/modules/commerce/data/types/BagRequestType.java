package com.obvizo.v2.modules.commerce.data.types;

/**
 * HTTP verb of a bag item request: PUT adds an item, PATCH changes the quantity of a line.
 */
public enum BagRequestType {
    /**
     * Each constant is spelled as the HTTP method it names; keep the spelling when renaming.
     */
    PUT,
    PATCH
}
