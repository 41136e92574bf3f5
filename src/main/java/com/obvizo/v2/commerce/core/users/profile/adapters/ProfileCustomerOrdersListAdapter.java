/*
 * Builds a single-column list of a customer's orders, one ProfileCustomerOrdersIndicator per order
 * that passes shouldAddToList, each tagged with the adapter's section id. Null orders and orders
 * whose status type is ONGOING or UNKNOWN are left out.
 */
package com.obvizo.v2.commerce.core.users.profile.adapters;

import android.content.Context;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.users.profile.indicators.ProfileCustomerOrdersIndicator;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBOrder;

import java.util.ArrayList;
import java.util.List;

public class ProfileCustomerOrdersListAdapter extends GBBaseRecyclerAdapter<GBOrder> {

   public ProfileCustomerOrdersListAdapter(Context context, String sectionId) {
      super(context, sectionId);
   }

   @Override
   public GBRecyclerLayoutManagerType getLayoutManagerType() {
    return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
   }

   @Override
   public int getGBColumnsCount() {
      return 1;
   }

   @Override
   public void addListData(List<GBOrder> orders, boolean keepPreviousData) {
      List<GBRecyclerViewIndicator> watchesList = new ArrayList<>();

      for (GBOrder order : orders) {
         if (shouldAddToList(order)) {
            watchesList.add(new ProfileCustomerOrdersIndicator(order, mSectionId));
         }
      }

      addGBListIndicators(watchesList, keepPreviousData);
   }

   /**
    * Returns true for any non-null order whose status type is neither ONGOING nor UNKNOWN. For
    * example, an ONGOING order falls through to the shared case and returns false, while a null
    * order skips the switch and also returns false.
    */
   private boolean shouldAddToList(GBOrder order) {
      if (order != null) {
         switch (order.getStatusType()) {
            case ONGOING:
            case UNKNOWN:
               return false;
            default:
               return true;
         }
      }
      return false;
   }

   /**
    * The base infos argument is not stored; the call only tells the list to redraw its current
    * rows.
    */
   public void setCommerceBaseInfos(GBCommerceBaseInfos baseInfos) {
      notifyDataSetChanged();
   }
}
