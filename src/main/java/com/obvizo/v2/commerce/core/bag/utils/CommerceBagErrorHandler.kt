/*
 * Tracks whether checkout of the commerce bag is enabled and which stock banner is shown.
 * initializeHandler must run first: it seeds the stock case, loads any pending checkout error and
 * subscribes to the repository and network LiveData. Each bag variant emission is sorted into a
 * BagStockCase, and a change of case updates the banner through BannerMessageManager and
 * recomputes mBagState. Edits, removals, network changes and onResume only recompute mBagState
 * from the stored error code, the editing and removal flags, the network state and the current
 * stock case.
 */
package com.obvizo.v2.commerce.core.bag.utils

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.obvizo.v2.commerce.core.bag.fragments.CommerceBagListFragment
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.utils.network.GBNetworkManager
import com.obvizo.v2.core.data.commerce.models.GBBagVariant
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.SettingsConstants

class CommerceBagErrorHandler {

    enum class BagState {
        BAG_CHECKOUT_DISABLED, BAG_CHECKOUT_ENABLED
    }

    /**
     * Observed checkout state. Every write goes through value, so writers must run on the main
     * thread.
     */
    val mBagState = MutableLiveData<BagState>()

    /**
     * -1 means no checkout error. Otherwise it holds the error code taken from the repository's
     * checkoutError.
     */
    private var mCurrentErrorCode: Int = -1
    var mCurrentBagStockState : CommerceBagListFragment.BagStockCase? = null
        private set
    /**
     * When true, the next bag variant emission is skipped once and the flag is cleared, whatever
     * stock case that emission holds.
     */
    var mDisplayNotEnoughQuantityBanner : Boolean = false

    fun initializeHandler(context : Context) {
        // Seeding ALL_IN_STOCK means a first emission that is also all in stock changes nothing,
        // so no banner work runs for it.
        mCurrentBagStockState = CommerceBagListFragment.BagStockCase.ALL_IN_STOCK
        resetBagState()
        initObservers(context)
    }

    fun initObservers(context : Context) {
        // The context must also be a LifecycleOwner, or this cast throws.
        CommerceRepository.getInstance().bagRepository.listBagVariants.observe(context as LifecycleOwner, Observer {
            it?.let {  bagVariants ->
                val nextBagCase = getBagCase(bagVariants)

                if (mDisplayNotEnoughQuantityBanner)
                    mDisplayNotEnoughQuantityBanner = false
                else if (mCurrentBagStockState != nextBagCase) {
                    manageBagStockCase(nextBagCase)
                    // Runs after manageBagStockCase has stored the new case, which it reads with
                    // !!.
                    manageBagQuantities()
                }
            }
        })

        CommerceRepository.getInstance().bagRepository.isBagEditingQuantity.observe(context, Observer {
            checkBagState()
        })

        CommerceRepository.getInstance().bagRepository.notifyItemPositionRemoved.observe(context, Observer {
            checkBagState()
        })

        GBNetworkManager.instance().mHasNetworkConnectionLiveData.observe(context, Observer {
            checkBagState()
        })
    }

    fun onResume() {
        checkBagState()
    }

    private fun getBagCase(bagVariants: List<GBBagVariant>): CommerceBagListFragment.BagStockCase {
        return when {
            // The order of checks matters. A bag with one out-of-stock item and one short item
            // matches this combined case first, so it never reaches the later single-cause
            // branches.
            CommerceBagRepositoryData.hasOutOfStockProduct(bagVariants) && CommerceBagRepositoryData.hasNotEnoughQuantityProduct(bagVariants) ->
                CommerceBagListFragment.BagStockCase.NOT_ENOUGH_QUANTITY_AND_OUT_OF_STOCK

            CommerceBagRepositoryData.isWholeBagOutOfStock(bagVariants) ->
                CommerceBagListFragment.BagStockCase.ALL_OUT_OF_STOCK

            CommerceBagRepositoryData.hasNotEnoughQuantityProduct(bagVariants) ->
                CommerceBagListFragment.BagStockCase.NOT_ENOUGH_QUANTITY

            CommerceBagRepositoryData.hasOutOfStockProduct(bagVariants) ->
                CommerceBagListFragment.BagStockCase.CERTAINS_OUT_OF_STOCK

            else -> CommerceBagListFragment.BagStockCase.ALL_IN_STOCK
        }
    }

    private fun manageBagStockCase(bagStockCase: CommerceBagListFragment.BagStockCase?) {
        mCurrentBagStockState = bagStockCase
        // A null case clears the stored state and returns before any banner or checkout update.
        val errorMessage = when(bagStockCase ?: return) {
            CommerceBagListFragment.BagStockCase.CERTAINS_OUT_OF_STOCK -> {
                BannerMessageManager.BannerMessageData(Languages.getCommerceBagAlertNoStock(), BannerMessageManager.InfoBannerType.ERROR, true)
            }

            CommerceBagListFragment.BagStockCase.ALL_OUT_OF_STOCK -> {
                BannerMessageManager.BannerMessageData(Languages.getCommerceBagAlertNoStockAtAll(), BannerMessageManager.InfoBannerType.ERROR, true)
            }

            CommerceBagListFragment.BagStockCase.ALL_IN_STOCK -> {
                BannerMessageManager.getInstance().hideMessage(SettingsConstants.ModuleType.COMMERCE_BAG.name)

                null
            }

            CommerceBagListFragment.BagStockCase.NOT_ENOUGH_QUANTITY -> {
                BannerMessageManager.BannerMessageData(Languages.getCommerceBagAlertQuantity(), BannerMessageManager.InfoBannerType.ERROR, true)
            }

            CommerceBagListFragment.BagStockCase.NOT_ENOUGH_QUANTITY_AND_OUT_OF_STOCK -> {
                BannerMessageManager.BannerMessageData(Languages.getCommerceBagAlertNoStock(), BannerMessageManager.InfoBannerType.ERROR, true)
            }
        }

        // The checkout state is recomputed before the new banner is shown.
        checkBagState()

        if (errorMessage != null) {
            BannerMessageManager.getInstance().displayMessage(SettingsConstants.ModuleType.COMMERCE_BAG.name, errorMessage)
        }
    }

    fun checkBagState() {
        mBagState.value = when(mCurrentErrorCode) {
            // Checkout errors keep the checkout disabled until the bag gets edited or an item is removed
            2019, 2020, 2021, 2022 -> {
                when (CommerceRepository.getInstance().bagRepository.isBagEditingQty()) {
                    true -> {
                        // resetBagState may set the error code back to -1, so the next call goes
                        // to the stock-based branch.
                        resetBagState()
                        BagState.BAG_CHECKOUT_ENABLED
                    }
                    // Any non-null removal value counts as an item having been removed.
                    false -> when (CommerceRepository.getInstance().bagRepository.notifyItemPositionRemoved.value) {
                        null -> BagState.BAG_CHECKOUT_DISABLED
                        else -> {
                            resetBagState()
                            BagState.BAG_CHECKOUT_ENABLED
                        }
                    }
                }
            }

            else -> {
                when (CommerceRepository.getInstance().bagRepository.isBagEditingQty() ||
                        !GBNetworkManager.instance().hasNetwork()) {
                    true -> BagState.BAG_CHECKOUT_DISABLED
                    // With no error code, checkout follows the stock case's isCheckoutEnabled, and
                    // only while the bag is not being edited and the network is up.
                    false -> if (mCurrentBagStockState != null && mCurrentBagStockState?.isCheckoutEnabled!!) BagState.BAG_CHECKOUT_ENABLED else BagState.BAG_CHECKOUT_DISABLED
                }
            }
        }
    }

    private fun resetBagState() {
        val checkoutError = CommerceRepository.getInstance().bagRepository.checkoutError

        // A missing checkout error clears the code, hides the bag banner and enables checkout.
        // Otherwise the handler takes on the repository's error code.
        if (checkoutError == null) {
            mCurrentErrorCode = -1
            BannerMessageManager.getInstance().hideMessage(SettingsConstants.ModuleType.COMMERCE_BAG.name)
            mBagState.value = BagState.BAG_CHECKOUT_ENABLED
        } else mCurrentErrorCode = checkoutError.errorCode
    }

    private fun manageBagQuantities() {
        // Only the plain NOT_ENOUGH_QUANTITY case sets the flag, not the combined case.
        if (mCurrentBagStockState!! == CommerceBagListFragment.BagStockCase.NOT_ENOUGH_QUANTITY)
            mDisplayNotEnoughQuantityBanner = true
    }
}
