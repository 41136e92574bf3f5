package com.obvizo.v2.modules.commerce.data.types;

/**
 * What a bag change does to a bag line.
 */
public enum BagActionType {
    /**
     * Adding, reordering or renaming constants changes the name() and ordinal() values that
     * callers see.
     */
    ADD,
    REMOVE,
    UPDATE_QUANTITY,
    DELETE
}
