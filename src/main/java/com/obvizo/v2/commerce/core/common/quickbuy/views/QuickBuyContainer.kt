/*
 * Shows one quick-buy button for a variant. A variant without options is added straight to the
 * bag, and any other variant opens the quick buy popup. initUI styles the button, sets the click
 * handler and subscribes to the bag LiveData. That subscription writes hasMoreStock, and
 * setIsLoading combines it with the loading flag to decide whether the button is enabled. The host
 * context is cast unchecked to Activity and to LifecycleOwner, so it must be both.
 */
package com.obvizo.v2.commerce.core.common.quickbuy.views

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import bpm.sushibox.GBCommerceModule.R
import com.obvizo.v2.commerce.core.common.quickbuy.QuickBuyPopupManager
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.core.common.views.buttons.GBButtonGlobalStyleHelper
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBVariant
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.modules.commerce.data.types.BagActionType
import com.obvizo.v2.modules.commerce.data.types.BagRequestType
import kotlinx.android.synthetic.main.quick_buy_container.view.*

class QuickBuyContainer : RelativeLayout {

    // Last known stock state, written only by the bag observer. It starts true so the button works
    // before any bag arrives, and while it is false setIsLoading keeps the button disabled.
    var hasMoreStock = true

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.quick_buy_container, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.quick_buy_container, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.quick_buy_container, this, true)
    }

    fun initUI(uiParams: UIParams, variant: GBVariant) {
        GBButtonGlobalStyleHelper.startHelperButton(quick_buy_button)
            .styleButtonWithLevel(2, uiParams.quickBuyButtonSettings)

        quick_buy_button.setText(Languages.getCommerceQuickBuyAddToCart())
        quick_buy_button.textView.maxLines = 1
        quick_buy_button.textView.ellipsize = TextUtils.TruncateAt.END

        // Variants without options are added directly, others open the quick buy popup
        quick_buy_button.setOnClickListener {
            if (variant.option_values.isEmpty()) {
                // When the bag LiveData holds no value yet, stock is unknown and the request is
                // sent.
                if (CommerceRepository.getInstance().bagRepository.gbBagLive.value?.hasVariantMoreStock(variant.id) != false) {
                    if (StatsManager.getInstance().commerceFirebaseManager != null) {
                        StatsManager.getInstance().commerceFirebaseManager!!
                            .trackCartEvent(variant, 1, BagActionType.ADD)
                    }
                    // Disabling the button and hiding its label while the request runs stops a
                    // second tap from sending another add.
                    setIsLoading(true)
                    // Always adds a quantity of 1 with a PUT request. The listener ends the
                    // loading state whatever the response holds, success or error alike.
                    CommerceRepository.getInstance()
                        .addToCartRequest(variant,
                            1,
                            1,
                            BagRequestType.PUT,
                            false,
                            BagActionType.ADD,
                            object : CommerceAPIManagerListener<GBPaymentResponse> {
                                // runOnUiThread needs the context to be an Activity. Any other
                                // context throws ClassCastException when the response comes back.
                                override fun onRequestResponse(responseApi: CommerceAPIResponse<GBPaymentResponse>) {
                                    (context as Activity).runOnUiThread { setIsLoading(false) }
                                }
                            })
                }
            } else {
                // The popup gets the section, the product id and the variant id. variant.product
                // must be an AbsCommerceBaseModel or this cast throws.
                QuickBuyPopupManager.initalizePopup(
                    context,
                    uiParams.sectionId,
                    (variant.product as AbsCommerceBaseModel).id,
                    variant.id
                )

            }
        }

        // The observer is bound to the host's lifecycle. Each call to initUI registers one more
        // observer on the same LiveData.
        CommerceRepository.getInstance().bagRepository.gbBagLive.observe(
            context as LifecycleOwner,
            Observer { bag ->
                if (bag != null && variant.option_values.isEmpty()) {
                    // For example, when the bag reports no more stock, hasMoreStock turns false
                    // and the button dims to alpha 0.4. A later setIsLoading(false) then leaves it
                    // disabled.
                    hasMoreStock = bag.hasVariantMoreStock(variant.id)
                    isEnabled = bag.hasVariantMoreStock(variant.id)
                }
            })

        // Sets the idle state: the label is shown, the spinner is hidden, and the button is
        // enabled only while hasMoreStock is true.
        setIsLoading(false)
    }

    override fun setEnabled(enabled: Boolean) {
        // The container and its button share one enabled state. A disabled button is dimmed, not
        // hidden.
        super.setEnabled(enabled)
        quick_buy_button.isEnabled = enabled
        quick_buy_button.alpha = if (enabled) 1f else 0.4f
    }

    fun setIsLoading(isLoading: Boolean) {
        isEnabled = !isLoading && hasMoreStock
        quick_buy_button.setText(
            if (isLoading) "" else Languages.getCommerceQuickBuyAddToCart())
        // The spinner shows only while loading and while the button itself is visible.
        view_progress_bar_loading.visibility =
            if (isLoading && quick_buy_button.visibility == VISIBLE) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }
}
