/*
 * Widget item that carries one commerce variant; it can be built only through the nested Builder,
 * which hands a fresh instance to the base builder and fills in its variant through the base's
 * itemBuilt.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.data;

import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.widgets.GBWidgetItem;

public class GBWidgetVariant extends GBWidgetItem {

    GBVariant gbVariant;

    /**
     * This constructor is private, so the only way to get an instance is through Builder.
     */
    private GBWidgetVariant() {
    }

    public GBVariant getVariant() {
        return gbVariant;
    }

    public void setVariant(GBVariant inputVariant) {
        gbVariant = inputVariant;
    }

    public static class Builder extends GBWidgetItem.Builder {

        public Builder(String inputUuid, int inputResType) {
            super(new GBWidgetVariant(), inputUuid, inputResType);
        }

        public Builder setVariant(GBVariant inputVariant) {
            ((GBWidgetVariant) itemBuilt).setVariant(inputVariant);
            return this;
        }
    }
}
