/*
 * Fills the summary row of an order detail screen: status, creation date, shipping mode, optional
 * delivery slot, payment method, and up to three conditional actions. refreshCell reads the
 * GBOrder given to the constructor and sets each action's visibility in both branches, so recycled
 * cells are reset. The tracking button needs a FULFILLED status and a tracking URL. The buy-again
 * button follows the style flag mBuyAgainButtonEnabled. The instructions view appears only for
 * OFFLINEPAYMENT orders. Buy again shows a progress dialog and calls BagAPIManager.repeatOrder
 * with the order id; on response it dismisses the dialog on the UI thread and opens the commerce
 * bag section.
 */
package com.obvizo.v2.commerce.core.users.profile.indicators;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.commerce.core.data.requests.BagAPIManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.commerce.core.users.profile.views.OrderDetailSummaryCell;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.links.GBLinkNavigationController;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import java.lang.ref.WeakReference;

public class OrderDetailsSummaryIndicator extends GBRecyclerViewIndicator<OrderDetailSummaryCell, GBOrder, OrderUIParameters> {


    public OrderDetailsSummaryIndicator(GBOrder objectData) {
        super(objectData);
    }

    @Override
    public OrderDetailSummaryCell getViewCell(Context context, ViewGroup listsCaller) {
        return new OrderDetailSummaryCell(listsCaller.getContext());
    }

    @Override
    public void initCell(GBRecyclerViewHolder<OrderDetailSummaryCell> holder, OrderUIParameters parameters) {
        holder.getView().initUI(parameters);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<OrderDetailSummaryCell> holder, GBBaseRecyclerAdapter adapter,
                            OrderUIParameters parameters, int position, int viewType) {
        final OrderDetailSummaryCell cell = holder.getView();

        // The status text depends on both the status type and the shipping type, so the same
        // status can read differently per shipping mode.
        cell.getStatusView().setText(CommerceUtils.getStatus(getObjectData().getStatusType(), getObjectData().getShippingType()));
        // The date pattern comes from the commerce info held in CommerceRepository, read through
        // getValue(). That info must already be loaded when the row binds.
        String date = Utils.getFormattedDate(new CommonConstants.CommonFormater(CommerceRepository.getInstance().getCommerceInfos().getValue().gbCommerceDateTimeFormat.getDateFormat()), getObjectData().getCreatedAt());
        cell.getDateView().setText(Languages.getCommerceOrdersDate()+" : "+date);
        cell.getDeliveryModeView().setText(Languages.getCommerceOrderShippingMode()+" : "+getObjectData().getShippingMethodName());

        String deliveryTimeSentence = getObjectData().shippingMethod.getShippingDeliveryTimeSentence();
        // An empty delivery-time sentence hides the line. Otherwise the sentence is prefixed with
        // the localized delivery-slots label and " : ".
        if (!deliveryTimeSentence.isEmpty()) {
            cell.getDeliveryTimeView().setVisibility(View.VISIBLE);
            String deliveryTime = Languages.getCommerceOrderDeliverySlots()+" : "+deliveryTimeSentence;
            cell.getDeliveryTimeView().setText(deliveryTime);
        } else {
            cell.getDeliveryTimeView().setVisibility(View.GONE);
        }
        cell.getPaymentMethodView().setText(Languages.getCommerceOrderPaymentType()+" : "+getObjectData().getTransactionOrderInfo().getPaymentMethodAsString());



        // Both conditions must hold. A fulfilled order without a tracking URL, or a tracked order
        // in any other status, hides the button.
        if ((getObjectData().getStatusType() == GBOrder.GBOrderStatusType.FULFILLED) && Utils.isStringNonNull(getObjectData().getTrackingUrl())) {
            cell.getTrackOrderButtonView().setVisibility(View.VISIBLE);
            cell.getTrackOrderButtonView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read from the order at click time, not captured when the row was
                    // bound.
                    String link = getObjectData().getTrackingUrl();

                    // An Activity context opens the link in the in-app browser through a
                    // WeakReference. Any other context falls back to IntentUtils.doActionView.
                    if (v.getContext() instanceof Activity) {
                        IntentUtils.openInternalBrowser(null, link, new WeakReference<>((Activity)v.getContext()));
                    } else {
                        IntentUtils.doActionView(v.getContext(), link);
                    }
                }
            });
        } else {
            cell.getTrackOrderButtonView().setVisibility(View.GONE);
        }


        if (parameters.mBuyAgainButtonEnabled) {
            cell.getBuyAgainButtonView().setVisibility(View.VISIBLE);
            cell.getBuyAgainButtonView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog stays up from the moment of the tap until the repeat-order
                    // response arrives.
                    cell.getProgressDialog().show();
                    BagAPIManager.repeatOrder(getObjectData().id, new CommerceAPIManagerListener<GBBag>() {
                        @Override
                        public void onRequestResponse(CommerceAPIResponse<GBBag> response) {
                            // The cell's context is cast to Activity so the dismissal can be
                            // posted with runOnUiThread. The Thread object serves only as a
                            // Runnable: its run method executes on the UI thread and no new thread
                            // is started.
                            Activity activity = (Activity) cell.getContext();
                            activity.runOnUiThread(new Thread(new Runnable() {
                                public void run() {
                                    cell.getProgressDialog().dismiss();
                                }
                            }));
                            // After the response, the section id configured for the commerce bag
                            // module is looked up in Settings and opened with the cell's context.
                            GBLinkNavigationController.openSectionNavigation(cell.getContext(), Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG));
                        }
                    });

                }
            });
        } else {
            cell.getBuyAgainButtonView().setVisibility(View.GONE);
        }


        // Only orders awaiting offline payment show instructions. A tap opens the URL from the
        // order's payment-provider info, using the same Activity or fallback rule as tracking.
        if (getObjectData().getStatusType() == GBOrder.GBOrderStatusType.OFFLINEPAYMENT) {
            cell.getInstructionsView().setVisibility(View.VISIBLE);
            cell.getInstructionsView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String link = getObjectData().getMercadoPagoOrderInfos().getUrl();

                    if (v.getContext() instanceof Activity) {
                        IntentUtils.openInternalBrowser(null, link, new WeakReference<>((Activity)v.getContext()));
                    } else {
                        IntentUtils.doActionView(v.getContext(), link);
                    }
                }
            });
        } else {
            cell.getInstructionsView().setVisibility(View.GONE);
        }

        // The divider is drawn only when hasReceipt is false.
        holder.getView().showDivider(!getObjectData().hasReceipt);
    }

    @Override
    public OrderUIParameters getUIParameters(String stylesJSONObjectString) {
        OrderUIParameters returnParameters = new OrderUIParameters();

        // Each call builds new parameters from the styles JSON through generateParameters_2.
        returnParameters.generateParameters_2(stylesJSONObjectString);

        return returnParameters;
    }
}
