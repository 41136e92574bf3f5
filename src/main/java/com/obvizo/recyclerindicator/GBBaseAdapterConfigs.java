package com.obvizo.recyclerindicator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Options of a {@link GBBaseRecyclerAdapter} that are not given by its overridden methods, built
 * with {@link Builder}.
 */
public class GBBaseAdapterConfigs {

    private final int mLayoutManagerOrientation;

    private GBBaseAdapterConfigs(Builder builder) {
        mLayoutManagerOrientation = builder.mLayoutManagerOrientation;
    }

    /**
     * {@link RecyclerView#VERTICAL} (default) or {@link RecyclerView#HORIZONTAL}.
     */
    public int getLayoutManagerOrientation() {
        return mLayoutManagerOrientation;
    }

    public static class Builder {

        private int mLayoutManagerOrientation = RecyclerView.VERTICAL;

        public Builder() {
        }

        public Builder setLayoutManagerOrientation(int orientation) {
            mLayoutManagerOrientation = orientation;
            return this;
        }

        public GBBaseAdapterConfigs build() {
            return new GBBaseAdapterConfigs(this);
        }
    }
}
