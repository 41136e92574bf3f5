/*
 * Shows a full-screen, title-less quick-buy dialog for one product variant, where the user picks
 * variant options and a quantity. onCreate reads the product and variant ids from the arguments
 * set by newInstance and uses them to get an activity-scoped ProductDetailsViewModel. onCreateView
 * builds the QuickBuyPopupView from that view model. onViewCreated subscribes to its variant,
 * options, adding-to-cart and quantity LiveData. A variant change redraws the name, image and
 * prices, and rebuilds the quantity list from available stock. A quantity pick goes back into the
 * view model through onItemSelected, or opens a custom quantity dialog for "10+", and the popup
 * closes once an add-to-cart it saw start has finished.
 */
package com.obvizo.v2.commerce.core.common.quickbuy.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.obvizo.gbuikit.components.dropdown.GBUIDropdownItem
import com.obvizo.gbuikit.material.dropdown.GBUIMatDropdown
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.catalog.detail.fragments.CatalogQuantityCustomDialogFragment
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductHeaderDescriptionView.CatalogVariantOptionsAdapter
import com.obvizo.v2.commerce.core.common.quickbuy.views.QuickBuyPopupView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData.DropdownOptionDisplay
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.material.dropdown.GBMatDropdown
import com.obvizo.v2.core.data.commerce.models.GBBag
import com.obvizo.v2.core.data.commerce.models.GBVariant
import com.obvizo.v2.core.data.images.GBImageLoader
import com.obvizo.v2.core.data.images.plugins.FocalPointImagePlugin
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.SettingsConstants.ThumbFormat

class QuickBuyPopupFragment : DialogFragment(), GBUIMatDropdown.OnDropdownEventListener {
	/**
	 * The product id is the provider key, so any other caller asking this activity's provider with
	 * the same id gets the same instance; stays null if onCreate had no activity or arguments.
	 */
	var mViewModel: ProductDetailsViewModel? = null
		private set
	/**
	 * Created on the first options refresh and reused for every later list.
	 */
	private var mOptionsAdapter: CatalogVariantOptionsAdapter? = null

	/**
	 * Set when the view model reports an add-to-cart in progress; a later false then dismisses the
	 * popup, while a false seen before any true is ignored.
	 */
	var mIsAddingToCart: Boolean = false

	private var mSectionId: String? = null

	/**
	 * Backing list for the quantity dropdown, cleared and refilled by setListValues on each
	 * variant refresh.
	 */
	private val mDropdownItemList: ArrayList<GBUIDropdownItem> = ArrayList()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		if (activity != null && arguments != null) {
			val productID = arguments!!.getString("EXTRA_PRODUCT_ID")
			val variantID = arguments!!.getString("EXTRA_VARIANT_ID")

			// Precondition: EXTRA_PRODUCT_ID must be in the arguments, otherwise the !! throws
			// here.
			mViewModel = ViewModelProviders.of(activity!!).get(productID!!, ProductDetailsViewModel::class.java)
			mViewModel!!.initializeViewModel(productID, variantID)
			mSectionId = arguments!!.getString("SECTION_ID")
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = QuickBuyPopupView(requireContext())
		// Both values come from onCreate; if either is missing the dialog is dismissed instead of
		// initializing the view.
		if (mSectionId != null && mViewModel != null) {
			view.initUI(mSectionId!!, mViewModel!!)
		} else {
			dismiss()
		}

		view.findViewById<View>(R.id.dismiss_layer).setOnClickListener { dismiss() }

		val dropdown = view.findViewById<GBMatDropdown>(R.id.view_quantity_dropdown)
		// Keep the quantity dropdown at least as wide as it is tall
		dropdown.getViewTreeObserver().addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
			// Waits until the dropdown is measured (height above zero). If it is narrower than
			// tall, say 40 wide and 48 tall, its width becomes 48 and the listener removes itself;
			// otherwise it stays and checks again before each draw. Returning true never cancels
			// the frame.
			override fun onPreDraw(): Boolean {
				if (view.findViewById<GBMatDropdown>(R.id.view_quantity_dropdown).getHeight() > 0) {
					if (view.findViewById<GBMatDropdown>(R.id.view_quantity_dropdown).getWidth() < view.findViewById<GBMatDropdown>(R.id.view_quantity_dropdown).getHeight()) {
						val layoutParams: ViewGroup.LayoutParams = view.findViewById<GBMatDropdown>(R.id.view_quantity_dropdown).getLayoutParams()
						view.findViewById<GBMatDropdown>(R.id.view_quantity_dropdown).getViewTreeObserver().removeOnPreDrawListener(this)
						layoutParams.width = view.findViewById<GBMatDropdown>(R.id.view_quantity_dropdown).getHeight()
					}
				}
				return true
			}
		})

		return view
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// The cast holds because onCreateView returns a QuickBuyPopupView.
		val popupView = view as QuickBuyPopupView
		val title = popupView.findViewById<GBTextView>(R.id.view_popup_title)
		title.text = Languages.getCommerceQuickBuyLayerTitle()

		popupView.findViewById<LinearLayout>(R.id.view_close_button_container).setOnClickListener { dismiss() }
		popupView.findViewById<LinearLayout>(R.id.view_close_button_container).setContentDescription(Languages.getAccessibilityCommerceClosePopupButton())

		// Selections arrive in onItemSelected on this fragment.
		popupView.findViewById<GBMatDropdown>(R.id.view_quantity_dropdown).setDropdownEventListener(this)
		popupView.findViewById<GBMatDropdown>(R.id.view_quantity_dropdown).setAutoItemSelectionEnabled(false)

		val optionsListView = requireView().findViewById<GBRecyclerView>(R.id.view_options_list)
		optionsListView.isNestedScrollingEnabled = false

		if (mViewModel != null) {

			if (mViewModel!!.variantDetailsLiveData != null) {

				// Each observer uses this fragment as lifecycle owner and ignores values while the
				// view model's UI-initialized flag is false.
				mViewModel!!.variantDetailsLiveData!!.observe(this, Observer(fun(variant: GBVariant?) {
					if (mViewModel!!.isUIInitialized) {
						refreshVariant(variant)
					}
				}))
			}
		}

		if (mViewModel != null) {
			if (mViewModel!!.displayedOptions != null) {
				mViewModel!!.displayedOptions!!.observe(this, Observer(fun(listOptions: List<DropdownOptionDisplay>?) {
					if (mViewModel!!.isUIInitialized) {
						refreshDisplayedOptions(listOptions)
					}
				}))
			}
		}

		if (mViewModel != null) {
			if (mViewModel!!.isAddingToCart != null) {
				mViewModel!!.isAddingToCart!!.observe(this, Observer(fun(isAddingToCart: Boolean?) {
					if (isAddingToCart != null) {
						// A true only arms the flag, so the dialog is not dismissed by an initial
						// false value.
						if (isAddingToCart) {
							mIsAddingToCart = true
						} else {
							if (!isAddingToCart && mIsAddingToCart) {
								this@QuickBuyPopupFragment.dismiss()
							}
						}
					}
				}))
			}
		}

		if (mViewModel != null) {
			if (mViewModel!!.productQuantity != null) {
				mViewModel!!.productQuantity!!.observe(this, Observer(fun(quantity: Int?) {
					if (mViewModel!!.isUIInitialized) {
						if (quantity != null) {
							// Values above ten have no own index, so 15 is set as a value; up to
							// ten the value maps to index quantity - 1, so 3 selects the item "3".
							if (quantity > 10) {
								requireView().findViewById<GBMatDropdown>(R.id.view_quantity_dropdown).setSelectedValue(quantity.toString())
							} else {
								requireView().findViewById<GBMatDropdown>(R.id.view_quantity_dropdown).selectItem(quantity - 1)
							}
						}
					}
				}))
			}
		}

		if (mViewModel != null) {
			// Set last, after all observers are registered, so they act on values only from here
			// on.
			mViewModel!!.setIsUIInitialized(true)
		}
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val dialog = super.onCreateDialog(savedInstanceState)

		if (dialog.window != null) {
			// A window feature must be requested before content is set, which is why it happens
			// while the dialog is being created.
			dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
			dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		}

		return dialog
	}

	override fun onStart() {
		super.onStart()

		if (dialog != null && dialog!!.window != null) {
			// The window exists by onStart, so it is stretched to fill the screen here, with the
			// transparent background from onCreateDialog behind the popup view.
			dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		}
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		if (dialog != null && dialog!!.window != null) {
			dialog!!.window!!.attributes?.windowAnimations = bpm.sushibox.R.style.QuickBuyDialog
		}
	}

	/**
	 * Builds items "1" up to min(stock, 10) and adds "10+" when more may be available. Stock 4
	 * gives "1".."4"; stock 25 gives "1".."10" and "10+". A null stock leaves the list untouched.
	 */
	private fun setListValues(maxValue: Int?) {
		if (maxValue != null) {
			mDropdownItemList.clear()

			mDropdownItemList.add(GBUIDropdownItem(1.toString()))

			var max = 10

			// -1 keeps the cap of 10 and, below, also gets the "10+" entry, the same as a stock
			// above ten.
			if (maxValue != -1) {
				if (maxValue < 10) {
					max = maxValue
				}
			}

			for (i in 1 until max) {
				mDropdownItemList.add(GBUIDropdownItem((i + 1).toString()))
			}

			// A stock of exactly 10 gives "1".."10" with no "10+" entry.
			if (maxValue > 10 || maxValue == -1) {
				mDropdownItemList.add(GBUIDropdownItem("10+"))
			}

			requireView().findViewById<GBMatDropdown>(R.id.view_quantity_dropdown).setDropdownItems(mDropdownItemList)
		}
	}

	/**
	 * Fills the popup from a variant: name, square original-size image (hidden when there is no
	 * media), price, struck-through compare-at price when it is above zero, then the quantity list
	 * and its enabled state.
	 */
	private fun refreshVariant(variant: GBVariant?) {
		if (variant != null) {
			val productTitle = requireView().findViewById<GBTextView>(R.id.view_product_name)
			productTitle.text = variant.product.title

			if (variant.media != null) {
				requireView().findViewById<GBImageView>(R.id.view_product_image).visibility = View.VISIBLE
				var loader = GBImageLoader.init()
				loader.displayInto(requireView().findViewById(R.id.view_product_image))
				loader.url(variant.media.getMediaUrl(ThumbFormat.SQUARE, CommonConstants.ImageSize.ORIGINAL))
				loader.addImagePlugin(FocalPointImagePlugin())
				loader.loadImage()
			} else {
				requireView().findViewById<GBImageView>(R.id.view_product_image).visibility = View.GONE
			}

			val price = requireView().findViewById<GBTextView>(R.id.view_price)
			price.text = CommerceUtils.getFormattedPrice(variant.price)

			if (variant.compareAt > 0) {
				requireView().findViewById<GBTextView>(R.id.view_strike_price).visibility = View.VISIBLE
				requireView().findViewById<GBTextView>(R.id.view_strike_price).text = CommerceUtils.getFormattedPrice(variant.compareAt)
				requireView().findViewById<GBTextView>(R.id.view_strike_price).paintFlags = requireView().findViewById<GBTextView>(R.id.view_strike_price).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
			} else {
				requireView().findViewById<GBTextView>(R.id.view_strike_price).visibility = View.GONE
			}

			// Stock is read from the view model, not from the variant passed in.
			val availableStock = mViewModel!!.availableStock
			setListValues(availableStock)

			// Every variant change resets the selection to the first item, "1".
			requireView().findViewById<GBMatDropdown>(R.id.view_quantity_dropdown).selectItem(0)

			// A one-time read of the current bag; when it is null the dropdown keeps its previous
			// enabled state.
			val cartLive: GBBag? = CommerceRepository.getInstance().bagRepository.gbBagLive.value
			if (cartLive != null) {
				// Enabled only if the variant has stock and the bag reports more stock for this
				// variant id.
				requireView().findViewById<GBMatDropdown>(R.id.view_quantity_dropdown).isEnabled = (variant.hasStock() && cartLive.hasVariantMoreStock(variant.id))
			}
		}
	}

	/**
	 * Shows the variant option rows, or hides the list when there are none.
	 */
	private fun refreshDisplayedOptions(listOptions: List<DropdownOptionDisplay>?) {
		if (mOptionsAdapter == null) {
			mOptionsAdapter = CatalogVariantOptionsAdapter(context!!, mSectionId, mViewModel)
			requireView().findViewById<GBRecyclerView>(R.id.view_options_list).adapter = mOptionsAdapter
		}

		// A null or empty list hides the view but keeps the adapter for later non-empty lists.
		if (listOptions == null || listOptions.isEmpty()) {
			requireView().findViewById<GBRecyclerView>(R.id.view_options_list).visibility = View.GONE
		} else {
			requireView().findViewById<GBRecyclerView>(R.id.view_options_list).visibility = View.VISIBLE
			mOptionsAdapter?.addListData(listOptions, true)
		}
	}

	private fun displayQuantityDialog() {
		// Passes the view model's product id so the custom dialog can work on the same product.
		val dialog: DialogFragment = CatalogQuantityCustomDialogFragment(mViewModel?.productId)
		dialog.show(activity!!.supportFragmentManager, CatalogQuantityCustomDialogFragment.TAG)
	}

	/**
	 * Notify that one of the dropdown items has been selected.
	 * @param itemPosition The position of the selected item.
	 * @param item The dropdown item that has been selected.
	 */

	override fun onItemSelected(itemPosition: Int, item: GBUIDropdownItem) {
		// "10+" opens the custom quantity dialog instead of setting a value. Every other item is a
		// digit string from setListValues, so toInt succeeds, and the new quantity in the view
		// model triggers the quantity observer.
		if (item.value == "10+") {
			displayQuantityDialog()
		} else {
			mViewModel?.productQuantity?.value = item.value.toInt()
		}
	}

	companion object {

		val TAG: String? = QuickBuyPopupFragment::class.simpleName

		/**
		 * The argument keys must match the ones onCreate reads: SECTION_ID, EXTRA_PRODUCT_ID and
		 * EXTRA_VARIANT_ID.
		 */
		fun newInstance(sectionId: String, productId: String, variantId: String): QuickBuyPopupFragment {
			val fragment = QuickBuyPopupFragment()
			val extras = Bundle()
			extras.putString("SECTION_ID", sectionId)
			extras.putString("EXTRA_PRODUCT_ID", productId)
			extras.putString("EXTRA_VARIANT_ID", variantId)

			fragment.setArguments(extras)
			return fragment
		}
	}
}
