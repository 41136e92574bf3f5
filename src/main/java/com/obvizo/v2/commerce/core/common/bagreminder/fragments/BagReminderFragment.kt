/*
 * Shows the shopping bag as a dimmed, near-full-width dialog that reloads the bag on each resume.
 * It observes the bag variants through a ViewModel shared per section in the host activity and
 * feeds them to BagReminderAdapter. Item cells report their measured heights through the same
 * ViewModel, and once enough are known the fragment sizes the list so that at most
 * mMaxItemsDisplayed rows show, the last one at half height. Tapping a row opens that product's
 * detail screen with every displayed variant attached. Checkout, see-bag, close, taps on the
 * backdrop and an empty bag all dismiss the dialog.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity.ProductDetailsDataExtra
import com.obvizo.v2.commerce.core.common.bagreminder.adapters.BagReminderAdapter
import com.obvizo.v2.commerce.core.common.bagreminder.indicators.BagReminderItemIndicator
import com.obvizo.v2.commerce.core.common.bagreminder.interfaces.BagReminderListener
import com.obvizo.v2.commerce.core.common.bagreminder.viewmodels.BagReminderViewModel
import com.obvizo.v2.commerce.core.common.bagreminder.views.BagReminderButtonsContainer
import com.obvizo.v2.commerce.core.common.bagreminder.views.BagReminderSubtotalContainer
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.commerce.models.GBBagVariant
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

class BagReminderFragment : DialogFragment(),
    GBBaseRecyclerAdapter.OnClickRecyclerAdapterViewListener {
    /**
     * Resolved once per instance from the bag module; it keys the ViewModel and every design
     * lookup below, so all of them read the same section's settings.
     */
    private var mSectionId: String =
        Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG)
    private var mViewModel: BagReminderViewModel? = null
    private var mBagReminderAdapter: BagReminderAdapter? = null
    /**
     * Cell heights in the order they are reported; cleared on each resume so measurements after a
     * reload start from zero rather than adding to earlier ones.
     */
    private val mItemsCellsHeight = ArrayList<Int>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created once per fragment instance, before any view exists, so the observers set up
        // later always find it; context is available here because onCreate runs after attachment.
        mBagReminderAdapter =
            BagReminderAdapter(context!!, mSectionId)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.bag_reminder_dialog_fragment,
            container, false
        ) as ViewGroup
        // A tap on the root that no child consumes counts as a tap outside the card and closes the
        // dialog.
        view.setOnClickListener { dismiss() }
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // No title bar, and a transparent window background so only the layout's own container
        // background is visible.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
            window?.attributes?.apply {
                // Near full width: the screen width minus one item padding on each side, e.g. 1080
                // - 2 × 32 = 1016 px, while the height stays wrap-content; the backdrop behind is
                // dimmed to 0.7.
                width = UiUtils.getScreenWidth(this@BagReminderFragment.context) -
                        2 * getResources().getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
            }
            window?.setAttributes(window?.attributes)
            window?.setDimAmount(0.7f)
        }
    }

    override fun onResume() {
        super.onResume()
        // Cleared before the reload so heights reported for the refreshed list are counted from
        // scratch and the size checks in initViewModel can match again.
        mItemsCellsHeight.clear()
        // Update the Bag to always have the most updated version of it
        CommerceRepository.getInstance().loadCommerceBag()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Init the Activity ViewModel
        initViewModel()

        // Set the background
        requireView().findViewById<RelativeLayout>(R.id.view_dialog_container)
            .setBackgroundColor(
                DesignSettings.getGbsettingsSectionsDesignListbackgroundcolor(
                    mSectionId,
                    DesignType.COMMERCE_BAG
                )
            )

        // Set the Close button
        requireView().findViewById<AppCompatImageView>(R.id.view_close_button).setColorFilter(
            DesignSettings.getGbsettingsSectionsDesignClosePopupIconColor(
                mSectionId,
                DesignType.COMMERCE_BAG
            ),
            PorterDuff.Mode.MULTIPLY
        )
        requireView().findViewById<AppCompatImageView>(R.id.view_close_button)
            .setOnClickListener { dismiss() }

        // Initialize the title dialog
        val pageTitle = DesignSettings.getGbsettingsSectionsDesignPagetitle(
            mSectionId,
            DesignType.COMMERCE_BAG
        )
        // The section design's page title is used when valid; otherwise the section's general
        // title is used.
        if (Utils.isStringValid(pageTitle)) {
            requireView().findViewById<GBTextView>(R.id.view_tv_dialog_title)
                .setText(pageTitle)
        } else {
            requireView().findViewById<GBTextView>(R.id.view_tv_dialog_title)
                .setText(Settings.getGbsettingsSectionsTitle(mSectionId))
        }
        requireView().findViewById<GBTextView>(R.id.view_tv_dialog_title)
            .setGBSettingsFont(
                DesignSettings.getGbsettingsSectionsDesignPagetitlefont(
                    mSectionId,
                    DesignType.COMMERCE_BAG
                )
            )
        requireView().findViewById<View>(R.id.view_title_separator_bottom).setBackgroundColor(
            DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(
                mSectionId,
                DesignType.COMMERCE_BAG
            )
        )

        // Initialize the bag product list
        mBagReminderAdapter?.setOnClickRecyclerAdapterViewListener(this)
        // The adapter already has this fragment as its click listener, so row taps reach
        // onItemClick.
        requireView().findViewById<GBRecyclerView>(R.id.view_recycler_view)
            .setGBAdapter(mBagReminderAdapter)
        requireView().findViewById<View>(R.id.view_recycler_view_separator_bottom)
            .setBackgroundColor(
                DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(
                    mSectionId,
                    DesignType.COMMERCE_BAG
                )
            )


        // Initialize the Subtotal container (sub-total + shipping + taxes)
        requireView().findViewById<BagReminderSubtotalContainer>(
            R.id.view_dialog_subtotal
        ).initUI(mSectionId, context)

        // Initialize the checkout and See bag buttons
        requireView().findViewById<BagReminderButtonsContainer>(
            R.id.view_dialog_buttons_view
        ).initUI(mSectionId, object : BagReminderListener {
                override fun onCheckoutButtonClick() {
                    dismiss()
                }

                override fun onSeeBagButtonClick() {
                    dismiss()
                }
            })
    }

    /**
     * Scoped to the activity and keyed by section id, so every bag reminder for the same section
     * in that activity shares one ViewModel; observers are tied to this fragment's lifecycle.
     * itemCellHeight is observed only if the ViewModel already holds it.
     */
    fun initViewModel() {
        mViewModel =
            ViewModelProviders.of(activity as FragmentActivity)[mSectionId, BagReminderViewModel::class.java]
        mViewModel?.let {
            if (it.itemCellHeight != null) {
                it.itemCellHeight!!.observe(this, Observer { itemCellHeight ->
                    // Observe when items cells has been added to calculate the recyclerview height
                    val bagVariantList = CommerceRepository.getInstance().bagRepository
                        .gbBagLive.value?.items ?: throw NullPointerException()
                    val count = bagVariantList.size
                    // A zero height or an empty bag is ignored. The target count is the bag size
                    // when the bag has fewer than mMaxItemsDisplayed items, and mMaxItemsDisplayed
                    // otherwise: with 2 items sizing waits for 2 heights, with 5 items for 3.
                    // Later reports grow the list past the target and no longer match, so sizing
                    // runs once per collection.
                    if (count > 0 && itemCellHeight > 0) {
                        mItemsCellsHeight.add(itemCellHeight)

                        // If the bag holds fewer items than mMaxItemsDisplayed, there is no need
                        // to wait for mMaxItemsDisplayed cells: the height is known once
                        // all items are added
                        if (mMaxItemsDisplayed > bagVariantList.size) {
                            // Wait until all items cells has been measured
                            if (mItemsCellsHeight.size == bagVariantList.size) {
                                updateRecyclerViewHeight()
                            }
                        } else {
                            // Wait until mMaxItemsDisplayed cells has been measured
                            if (mItemsCellsHeight.size == mMaxItemsDisplayed) {
                                updateRecyclerViewHeight()
                            }
                        }
                    }
                })
            }
        }

        // Observe the CommerceRepositoryData
        mViewModel?.let {
            // Each emission replaces all rows because cleanListBefore is true. Quantities first go
            // through adjustBagQuantities, and the adapter then drops entries whose quantity is
            // not above zero.
            it.mCommerceBagRepositoryData?.listBagVariants?.observe(this, Observer { bagVariants ->
                if (bagVariants?.isNotEmpty() == true) {
                    // Adjust the bag quantities before to display them
                    CommerceBagRepositoryData.adjustBagQuantities(bagVariants)

                    mBagReminderAdapter?.addListData(bagVariants, true)

                    // If all the items are out of stock, disable the "Checkout" button
                    if (CommerceBagRepositoryData.isWholeBagOutOfStock(bagVariants)) {
                        val checkoutButton =
                            requireView().findViewById<BagReminderButtonsContainer>(
                                R.id.view_dialog_buttons_view
                            ).findViewById<GBButtonIcon>(R.id.view_checkout_button)
                        checkoutButton.isEnabled = false
                    }
                } else {
                    // If we got an empty bag then close the dialog
                    dismiss()
                }
            })
        }
    }

    /**
     * Caps the list at 70% of the screen height left after the status bar and bottom tab bar, e.g.
     * (2000 - 80 - 120) × 0.7 = 1260 px; below that cap it uses the summed cell heights.
     */
    fun updateRecyclerViewHeight() {
        // Get the available screen height and subtract the header Height
        val recyclerViewMaxHeight = (UiUtils.getScreenHeight(context) - UiUtils.getStatusBarHeight(
            context
        ) - context!!.resources.getDimensionPixelOffset(R.dimen.browsing_tabbar_bottom_height)) *
                mPercentageScreenHeight
        val params =
            requireView().findViewById<GBRecyclerView>(R.id.view_recycler_view).layoutParams

        // Sum the measured cells heights; once mMaxItemsDisplayed is reached, the last cell counts for half
        var sum = 0
        for (i in mItemsCellsHeight.indices) {
            // Once the collection has reached mMaxItemsDisplayed, the last cell counts at half
            // height: heights 100, 100, 100 give 250, while a two-item bag with 100 and 100 gives
            // 200.
            var height = if (mItemsCellsHeight.size >= mMaxItemsDisplayed) {
                if (i == mItemsCellsHeight.size - 1) {
                    mItemsCellsHeight[i] / 2
                } else {
                    mItemsCellsHeight[i]
                }
            } else {
                mItemsCellsHeight[i]
            }
            sum += height
        }

        // If the calculated height is greater than the Max height, set the MaxHeight, otherwise, Set
        // the height we just previously calculated
        if (sum > recyclerViewMaxHeight) {
            // The fractional maximum is truncated toward zero, e.g. 1260.7 becomes 1260.
            params.height = recyclerViewMaxHeight.toInt()
        } else {
            params.height = sum
        }
        requireView().findViewById<GBRecyclerView>(R.id.view_recycler_view)
            .layoutParams = params
    }

    override fun onItemClick(
        v: View?, indicator: GBRecyclerViewIndicator<*, *, *>?,
        listIndicatorPosition: Int
    ) {
        // Only bag item rows react; other indicator types are ignored.
        if (indicator is BagReminderItemIndicator) {
            val bagVariant = indicator.objectData
            // The target section comes from the product's first collection id.
            val detailsData = ProductDetailsDataExtra(
                bagVariant.variant.id, bagVariant.variant.product.id,
                Settings.getCommerceSectionId(bagVariant.variant.product.getCollectionIdFromIndex(0).toString())
            )
            // Attaches every variant currently shown, in list order, not just the tapped one.
            val extra = detailsData.setVariants(mBagReminderAdapter!!.listVariants)
            CatalogProductDetailActivity.startActivity(v?.context, extra, false, true)
            dismiss()
        }
    }

    companion object {
        val TAG = BagReminderFragment::class.java.simpleName
        /**
         * Shared by all instances through the companion and read-only from outside. It is both the
         * row count at which the list stops growing and the measurement target for bags at least
         * that large.
         */
        var mMaxItemsDisplayed = 3
            private set
        /**
         * Fraction of the available screen height the list may occupy.
         */
        private const val mPercentageScreenHeight = .7
        fun newInstance(): BagReminderFragment {
            return BagReminderFragment()
        }
    }
}
