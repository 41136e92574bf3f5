/*
 * A full-screen, untitled and non-cancelable loading dialog that shows an optional line of text.
 * The caller passes a MutableLiveData to newInstance, and the dialog dismisses itself once that
 * value becomes false. The section id, text and color travel in the arguments, but the live data
 * is only assigned to a field.
 */
package com.obvizo.v2.commerce.core.checkout.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.data.Settings

import kotlinx.android.synthetic.main.commerce_checkout_loading_dialog.view.*

class CommerceCheckoutLoadingDialogFragment : DialogFragment() {

    private var sectionId: String? = null
    private var text: String? = null
    // White is also the fallback when the argument is missing.
    private var textColor: Int? = Color.WHITE

    // Starts as true, so the dialog stays open until someone writes false.
    var mIsLoading: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = true }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title feature is requested here, before any content is attached to the window.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val window = dialog?.window
        // Set in onStart, when the dialog window exists, so the dialog fills the screen.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Get the arguments
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionId = arguments?.getString(EXTRA_SECTIONID)
        text = arguments?.getString(EXTRA_TEXT)
        // This stays null if the fragment has no arguments, and the assertion in onViewCreated
        // would then throw, so create it through newInstance.
        textColor = arguments?.getInt(EXTRA_TEXTCOLOR, Color.WHITE)
        // A recreated dialog no longer holds the caller's live data, so it closes itself.
        if (savedInstanceState != null) mIsLoading.value = false
        // The observer is bound to this fragment's lifecycle: false dismisses, true keeps the
        // dialog open, and null throws.
        mIsLoading.observe(this, object : Observer<Boolean> {
            override fun onChanged(b: Boolean?) {
                b?.let {
                    if (!b) {
                        dismiss()
                    }
                } ?: run {
                    throw NullPointerException()
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The layout is inflated without attaching it, since the fragment attaches the returned
        // view itself.
        return (inflater.inflate(R.layout.commerce_checkout_loading_dialog, container, false) as ViewGroup).also { view ->
            // transparent dialog background behind the layout
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Views
        this.requireView().view_tv_title.text = text
        this.requireView().view_tv_title.setGBSettingsFont(Settings.getGbsettingsSectionsCheckoutInfosTitlefont(sectionId))
        this.requireView().view_tv_title.setTextColor(textColor!!)
        // The title is hidden when Utils.isStringValid rejects the text.
        this.requireView().view_tv_title.visibility = if (Utils.isStringValid(text)) View.VISIBLE else View.GONE
    }

    companion object {

        val EXTRA_SECTIONID = "sectionID"
        val EXTRA_TEXT = "text"
        val EXTRA_TEXTCOLOR = "textColor"

        fun newInstance(sectionId: String?, text: String, textColor: Int, isLoading: MutableLiveData<Boolean>): CommerceCheckoutLoadingDialogFragment {
            val loadingFragment = CommerceCheckoutLoadingDialogFragment()
            val args = Bundle()
            args.putString(EXTRA_SECTIONID, sectionId)
            args.putString(EXTRA_TEXT, text)
            args.putInt(EXTRA_TEXTCOLOR, textColor)
            loadingFragment.arguments = args
            // Back presses and outside taps cannot close it, so closing is left to the live data.
            loadingFragment.isCancelable = false
            // The caller's own live data object is kept, so a later write of false by the caller
            // reaches the observer and dismisses the dialog.
            loadingFragment.mIsLoading = isLoading
            return loadingFragment
        }
    }
}
