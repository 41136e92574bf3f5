/*
 * Binds one bag variant to a swipeable row in a recycler list built on the indicator framework:
 * getViewCell creates the view, initCell applies the parsed UI parameters, and refreshCell fills
 * in the image, text, quantity, price and stock state and wires every click handler. The plus and
 * minus buttons change the variant's quantity in place, pass the variant to the bag repository and
 * ask the adapter to redraw. When the quantity reaches zero, or a delete area is tapped, the row
 * goes through deleteItem, which sends a PATCH delete, dims the row and reports its position to
 * the bag repository. An optional LiveData flag for edit mode controls the left-hand delete
 * button.
 */
package com.obvizo.v2.commerce.core.bag.indicators;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.core.bag.adapters.BagListAdapter;
import com.obvizo.v2.commerce.core.bag.views.BagListItemView;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.commerce.data.types.BagActionType;
import com.obvizo.v2.modules.commerce.data.types.BagRequestType;

public class BagListItemIndicator extends GBRecyclerViewIndicator<BagListItemView, GBBagVariant, BagListItemView.BagListItemUIParams> {

    /**
     * Edit-mode flag shared with the screen; it may be null, and then the left delete button stays
     * hidden.
     */
    private LiveData<Boolean> isModifyActiveLive;

    public BagListItemIndicator(GBBagVariant objData, LiveData<Boolean> isModifyActiveLive) {
        super(objData);
        this.isModifyActiveLive = isModifyActiveLive;
        Handler handler = new Handler();
    }

    @Override
    public BagListItemView getViewCell(Context context, ViewGroup parent) {
        return new BagListItemView(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<BagListItemView> gbRecyclerViewHolder, BagListItemView.BagListItemUIParams uiParams) {
        gbRecyclerViewHolder.getView().initUI(uiParams);
    }

    @Override
    public void refreshCell(final GBRecyclerViewHolder<BagListItemView> gbRecyclerViewHolder, final GBBaseRecyclerAdapter gbBaseRecyclerAdapter, BagListItemView.BagListItemUIParams uiParams, int position, int viewType) {

        // Variants without media collapse the thumbnail container, so the title and price take its
        // space.
        if (getObjectData().getVariant().media != null) {
            gbRecyclerViewHolder.getView().mThumbContainer.setVisibility(View.VISIBLE);
            //REAL IMAGES
            String url = getObjectData().getVariant().media.getMediaUrl(uiParams.mThumbFormat, CommonConstants.ImageSize.QUARTERSCREEN_WIDTH);
            DataManager.instance().loadItemFocalImage(url, gbRecyclerViewHolder.getView().mIvImage, uiParams.mDefaultBitmap, true, true, false, new DataManager.OnLoadItemImageListener() {
                @Override
                public void onImageLoadedSuccess() {
                    // Runs only after a successful load because the drawable exists only then;
                    // out-of-stock items are drawn at 127 of 255 alpha, about half opacity.
                    if (!getObjectData().getVariant().hasStock()) {
                        gbRecyclerViewHolder.getView().mIvImage.getDrawable().setAlpha(127);
                    }
                }

                @Override
                public void onImageLoadedFailed() { }
            });

        }
        else{
            gbRecyclerViewHolder.getView().mThumbContainer.setVisibility(View.GONE);
        }

        //HANDLE TEXT
        if (Utils.isStringValid(getObjectData().getVariant().optionsText)) {
            gbRecyclerViewHolder.getView().mTvSubtitle.setVisibility(View.VISIBLE);
            gbRecyclerViewHolder.getView().mTvSubtitle.setText(getObjectData().getVariant().optionsText);
            gbRecyclerViewHolder.getView().mTvTitle.setMaxLines(2);
        } else {
            gbRecyclerViewHolder.getView().mTvSubtitle.setVisibility(View.GONE);
            gbRecyclerViewHolder.getView().mTvTitle.setMaxLines(2);
        }

        gbRecyclerViewHolder.getView().mTvTitle.setText(getObjectData().getVariant().product.title);

        gbRecyclerViewHolder.getView().mTvQuantity.setText(String.valueOf(getObjectData().getQuantity()));

        // Listeners are set again on each refresh, so every closure uses this indicator's variant
        // and the adapter it was bound with.
        gbRecyclerViewHolder.getView().mBtnPlusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same hasMoreInStock check sets the button's enabled look just below, so the
                // click and the visual state agree.
                if (getObjectData().hasMoreInStock()) {
                    getObjectData().setQuantity(getObjectData().getQuantity()+1);
                    updateBagQuantityRequest(BagActionType.UPDATE_QUANTITY);
                    gbBaseRecyclerAdapter.notifyDataSetChanged();
                }
            }
        });
        gbRecyclerViewHolder.getView().mBtnPlusView.switchEnabledUI(getObjectData().hasMoreInStock());

        gbRecyclerViewHolder.getView().mBtnMinusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keeps the quantity from going negative. For example, 2 becomes 1,
                // which is passed on and redrawn, while 1 becomes 0 and deletes the row instead.
                if (getObjectData().getQuantity() > 0) {
                    getObjectData().setQuantity(getObjectData().getQuantity()-1);
                    if (getObjectData().getQuantity() > 0) {
                        updateBagQuantityRequest(BagActionType.REMOVE);
                        gbBaseRecyclerAdapter.notifyDataSetChanged();
                    } else {
                        // This uses the holder's current adapter position, so it stays correct
                        // even if rows moved since the last refresh.
                        deleteItem(currentPosition(gbRecyclerViewHolder, position), gbRecyclerViewHolder.getView());
                    }
                }
            }
        });

        gbRecyclerViewHolder.getView().mDeleteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItem(currentPosition(gbRecyclerViewHolder, position), gbRecyclerViewHolder.getView());
            }
        });

        gbRecyclerViewHolder.getView().mForegroundContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens product detail with the variant id, the product id and a section id looked
                // up from the product's first collection, plus the adapter's full variant list;
                // the cast requires the adapter to be a BagListAdapter.
                CatalogProductDetailActivity.ProductDetailsDataExtra data = new CatalogProductDetailActivity.ProductDetailsDataExtra(getObjectData().getVariant().id,
                        getObjectData().getVariant().product.id,
                        Settings.getCommerceSectionId(String.valueOf(getObjectData().getVariant().product.getCollectionIdFromIndex(0)))
                        ).setVariants(((BagListAdapter)gbBaseRecyclerAdapter).getListVariants());
                CatalogProductDetailActivity.startActivity(v.getContext(), data);
            }
        });

        // Alpha is reset to 1 in the other branch so that an earlier offline state does not stay
        // on the view.
        if (getObjectData().isOffline()) {
            gbRecyclerViewHolder.getView().setAlpha(0.6f);
        }
        else {
            gbRecyclerViewHolder.getView().setAlpha(1f);
        }

        // Only a flag that already holds a value enables this branch; a null flag or an unset flag
        // hides the left delete button.
        if (isModifyActiveLive != null && isModifyActiveLive.getValue() != null) {
            gbRecyclerViewHolder.getView().mSwipeRevealLayout.close(true);
            gbRecyclerViewHolder.getView().mLeftDeleteContainer.setVisibility(isModifyActiveLive.getValue() ? View.VISIBLE : View.GONE);

            gbRecyclerViewHolder.getView().mLeftDeleteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is read again at click time, so turning edit mode off after binding
                    // stops the delete.
                    if (isModifyActiveLive.getValue()) {
                        deleteItem(currentPosition(gbRecyclerViewHolder, position), gbRecyclerViewHolder.getView());
                    }
                }
            });
            gbRecyclerViewHolder.getView().invalidate();
        }
        else {
            gbRecyclerViewHolder.getView().mLeftDeleteContainer.setVisibility(View.GONE);
        }
        gbRecyclerViewHolder.getView().invalidate();

        // The view receives both the line total and the strike-through total.
        gbRecyclerViewHolder.getView().setPrice(getObjectData().getTotalPrice(), getObjectData().getTotalStrikePrice());


        // Out-of-stock rows swap the quantity controls and the price for the localized
        // out-of-stock message.
        if(!getObjectData().getVariant().hasStock()){
            gbRecyclerViewHolder.getView().mTvOutOfStock.setVisibility(View.VISIBLE);
            gbRecyclerViewHolder.getView().mTvOutOfStock.setText(Languages.getCommerceBagOutOfStock());

            gbRecyclerViewHolder.getView().mContainerQuantity.setVisibility(View.GONE);
            gbRecyclerViewHolder.getView().mPriceContainer.setVisibility(View.GONE);
        }
        else{
            gbRecyclerViewHolder.getView().mTvOutOfStock.setVisibility(View.GONE);
            gbRecyclerViewHolder.getView().mContainerQuantity.setVisibility(View.VISIBLE);
            gbRecyclerViewHolder.getView().mPriceContainer.setVisibility(View.VISIBLE);
        }
    }

    private void updateBagQuantityRequest(BagActionType actionType) {
        // Passes the variant, whose quantity has already been changed by the caller, to the bag
        // repository through addBagVariantToUpdate.
        CommerceRepository.getInstance().getBagRepository().addBagVariantToUpdate(getObjectData());
    }

    /**
     * The holder's current adapter position, or the bound one while the list waits for its next layout.
     */
    private static int currentPosition(GBRecyclerViewHolder holder, int boundPosition) {
        // Example: a row bound at 3 that moved to 1 after an earlier removal returns 1, while a
        // row still waiting for layout returns NO_POSITION and falls back to 3.
        int adapterPosition = holder.getAdapterPosition();
        return adapterPosition != RecyclerView.NO_POSITION ? adapterPosition : boundPosition;
    }

    private void deleteItem(int position, View itemListView) {
        GBCommerceBaseInfos commerceInfos = CommerceRepository.getInstance().getCommerceInfos().getValue();
        GBBagVariant bagVariant = getObjectData();
        // The quantity is set to 0 before the request, so the PATCH carries the deleted state.
        bagVariant.setQuantity(0);
        CommerceRepository.getInstance().addToCartRequest(bagVariant, BagRequestType.PATCH, BagActionType.DELETE);
        // Dimming to 0.4 shows the removal at once, before the repository reports the removed
        // position.
        itemListView.setAlpha(0.4f);
        CommerceRepository.getInstance().getBagRepository().setNotifyItemPositionRemoved(position);
    }

    @Override
    public BagListItemView.BagListItemUIParams getUIParameters(String uiParameters) {
        BagListItemView.BagListItemUIParams bagListItemUI = new BagListItemView.BagListItemUIParams();
        // Parses the framework's UI parameter string into the row's parameter object.
        bagListItemUI.generateParameters_2(uiParameters);
        return bagListItemUI;
    }

    @Override
    public boolean isViewAllowedReuse() {
        return false;
    }

}
