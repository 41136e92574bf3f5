/*
 * Binds one ordered variant into an OrderDetailItemCell: title, option summary, line price,
 * quantity and thumbnail. It then fixes where the quantity label sits once the cell has been laid
 * out. refreshCell fills the cell, stores it in mObservedView and registers this indicator as a
 * pre-draw listener on it. onPreDraw runs once per bind, removes itself, and checks whether the
 * quantity label's right edge overruns the sale price. If it does, the label is re-anchored above
 * the price views; if it no longer does, the label is anchored back to the parent's bottom. Either
 * change requests a new layout and skips the current draw.
 */
package com.obvizo.v2.commerce.core.users.profile.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams;
import androidx.constraintlayout.widget.ConstraintSet;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.commerce.core.users.profile.views.OrderDetailItemCell;
import com.obvizo.v2.core.data.commerce.models.GBMediaOrder;
import com.obvizo.v2.core.data.commerce.models.GBVariantOrder;
import com.obvizo.v2.core.data.content.DataManager;

import java.util.Map;

public class OrderDetailsItemIndicator extends GBRecyclerViewIndicator<OrderDetailItemCell, GBVariantOrder, OrderUIParameters> implements ViewTreeObserver.OnPreDrawListener {

    /**
     * The cell most recently bound by refreshCell. onPreDraw and every layout helper below read
     * and change only this cell.
     */
    public OrderDetailItemCell mObservedView;

    public OrderDetailsItemIndicator(GBVariantOrder objectData) {
        super(objectData);
    }

    @Override
    public OrderDetailItemCell getViewCell(Context context, ViewGroup listsCaller) {
        return new OrderDetailItemCell(listsCaller.getContext());
    }

    @Override
    public void initCell(GBRecyclerViewHolder<OrderDetailItemCell> holder, OrderUIParameters parameters) {
        holder.getView().initUI(parameters);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<OrderDetailItemCell> holder, GBBaseRecyclerAdapter adapter, OrderUIParameters parameters, int position, int viewType) {
        final OrderDetailItemCell cell = holder.getView();
        cell.getTitle().setText(getObjectData().getProduct().title);
        Map<String, String> nameToValueOptionMap = getObjectData().nameToValueOptionMap;

        // Options are joined in the map's iteration order as key-colon-value pairs separated by "
        // | ". For example, Size=M and Color=Red give "Size: M | Color: Red". A null or empty map
        // clears the text so a recycled cell shows no stale options.
        if (nameToValueOptionMap != null && !nameToValueOptionMap.isEmpty()) {
            StringBuilder nameToValueOptionsTextBuilder = new StringBuilder();

            boolean isFirst = true;

            for (Map.Entry<String, String> entry: nameToValueOptionMap.entrySet()) {
                // isFirst suppresses the separator before the first pair, so the text never starts
                // with " | ".
                if (!isFirst) {
                    nameToValueOptionsTextBuilder.append(" | ");
                }

                isFirst = false;

                nameToValueOptionsTextBuilder.append(entry.getKey()).append(": ").append(entry.getValue());
            }

            cell.getInfos().setText(nameToValueOptionsTextBuilder);
        } else {
            cell.getInfos().setText("");
        }
        // Both amounts are line totals. A unit price of 10 with quantity 3 passes 30 as the price,
        // and compareAt times 3 as the comparison value.
        cell.setPrice((getObjectData().price * getObjectData().quantity), (getObjectData().compareAt * getObjectData().quantity));
        // A quantity of exactly 1 shows only "x1". Any other quantity, including 0, also shows the
        // formatted unit price in parentheses, e.g. "x3(" + formatted 10 + ")".
        if (getObjectData().quantity == 1) {
            cell.getQuantity().setText("x"+getObjectData().quantity);
        } else {
            cell.getQuantity().setText("x"+getObjectData().quantity + "("+ CommerceUtils.getFormattedPrice(getObjectData().price) + ")");
        }

        GBMediaOrder media = getObjectData().media;

        // Without media the image container is hidden. Both branches set visibility, so recycled
        // cells are reset.
        if (media != null) {
            cell.getOrderImageContainer().setVisibility(View.VISIBLE);
            // The image URL uses the thumbnail format from the style parameters at half-screen
            // width. parameters.mDefaultBitmap is passed to the loader as the default image.
            String url = media.getMediaUrl(parameters.mThumbFormat, CommonConstants.ImageSize.HALFSCREEN_WIDTH);
            DataManager.instance().loadItemFocalImage(url,cell.getOrderImage(), parameters.mDefaultBitmap);
        } else {
            cell.getOrderImageContainer().setVisibility(View.GONE);
        }
        holder.getView().showDivider(true);
        mObservedView = cell;
        // The layout can only be checked after the new texts are measured, so the check is
        // deferred to the next pre-draw pass of this cell.
        mObservedView.getViewTreeObserver().addOnPreDrawListener(this);

    }

    @Override
    public boolean onPreDraw() {
        // Removing the listener first means the check runs once per bind, not on every frame.
        mObservedView.getViewTreeObserver().removeOnPreDrawListener(this);
        boolean isTooLong = isQuantityViewTooLong();
        boolean isBottomAligned = isQuantityViewAlignedToParentBottom();
        // Only two of the four combinations need a change. A label that is too long and still
        // bottom-aligned moves up. A label that fits but is still stacked moves back down. The
        // other two cases are already consistent, so the draw goes ahead with true.
        if (isTooLong && isBottomAligned) {
            // Display Quantity view above price views
            putQuantityViewAbovePriceView();
            mObservedView.requestLayout();
            // Returning false cancels this draw pass. The cell is drawn again after the requested
            // layout applies the new constraints.
            return false;
        } else if (!isTooLong && !isBottomAligned) {
            // Align Quantity view to the bottom of the parent constraint layout
            alignQuantityViewToBottom();
            mObservedView.requestLayout();
            return false;
        }
        return true;
    }

    private boolean isQuantityViewTooLong() {
        // Compares edges from the last layout pass, each relative to its view's parent. Any
        // overlap, even one pixel, counts as too long.
        return mObservedView.getQuantity().getRight() > mObservedView.getSalePrice().getLeft();
    }

    private boolean isQuantityViewAlignedToParentBottom() {
        // The bottomToBottom constraint acts as the state flag: PARENT_ID means bottom-aligned,
        // and any other value means the label is stacked above a price.
        return ((LayoutParams) mObservedView.getQuantity().getLayoutParams()).bottomToBottom == ConstraintSet.PARENT_ID;
    }

    private void alignQuantityViewToBottom() {
        LayoutParams quantityLayoutParams = (LayoutParams) mObservedView.getQuantity().getLayoutParams();
        quantityLayoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
        // bottomToTop is cleared so that only the parent-bottom constraint positions the label.
        quantityLayoutParams.bottomToTop = ConstraintSet.UNSET;
        mObservedView.getQuantity().setLayoutParams(quantityLayoutParams);
    }

    private void putQuantityViewAbovePriceView() {
        LayoutParams quantityLayoutParams = (LayoutParams) mObservedView.getQuantity().getLayoutParams();
        // bottomToBottom is unset first so the new bottomToTop anchor alone sets the label's
        // vertical position. The strike price is used as the anchor only while it is visible.
        quantityLayoutParams.bottomToBottom = ConstraintSet.UNSET;
        if (mObservedView.getStrikePrice().getVisibility() == View.VISIBLE) {
            quantityLayoutParams.bottomToTop = mObservedView.getStrikePrice().getId();
        } else {
            quantityLayoutParams.bottomToTop = mObservedView.getSalePrice().getId();
        }
        mObservedView.getQuantity().setLayoutParams(quantityLayoutParams);
    }

    @Override
    public OrderUIParameters getUIParameters(String stylesJSONObjectString) {
        OrderUIParameters returnParameters = new OrderUIParameters();

        returnParameters.generateParameters_2(stylesJSONObjectString);

        return returnParameters;
    }
}
