package com.obvizo.v2.commerce.core.common

import android.graphics.drawable.Drawable

import androidx.fragment.app.Fragment

import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.data.content.DataManager
import com.stripe.android.CardUtils
import com.stripe.android.Stripe
import com.stripe.android.model.Card
import com.stripe.android.model.CardBrand
import com.stripe.android.model.ConfirmSetupIntentParams

import java.util.Locale

/**
 * Card helpers built on the Stripe SDK. Brands are named as the card fields report them, by their
 * display name ("Visa", "American Express", "Unknown"...) or their code ("visa", "amex"...).
 */
object StripeUtils {

    /**
     * Whether the number passes the length and checksum rules of its brand.
     */
    fun isValidCardNumber(cardNumber: String?): Boolean {
        return CardUtils.isValidCardNumber(cardNumber)
    }

    /**
     * Whether the CVC has reached the largest length the brand accepts (4 for American Express,
     * 3 for the others).
     */
    fun isCvcMaximalLength(brand: String?, cvc: String?): Boolean {
        // Spaces around the CVC do not count toward its length, and a null CVC is never at its
        // maximal length. A name that matches no brand is checked against the length allowed for
        // Unknown.
        return cvc != null && cvc.trim().length == getCardBrand(brand).maxCvcLength
    }

    /**
     * The brand's card icon; a name that is no known brand, such as "Multi" for several brands,
     * gets the generic card icon.
     */
    fun getSvgBrandIcon(brand: String?): Drawable? {
        return DataManager.getVectorDrawableFromResource(getCardBrand(brand).icon)
    }

    /**
     * The card, or null when its number, expiry date or CVC is not valid.
     */
    fun createCardObjectIfValid(cardNumber: String?, expMonth: Int, expYear: Int, cvc: String?, ownerName: String?): Card? {
        val card = Card.Builder(cardNumber, expMonth, expYear, cvc)
            .name(ownerName)
            .build()
        // A card with an empty owner name can still pass, since validateCard checks only the
        // number, expiry date and CVC.
        return if (card.validateCard()) card else null
    }

    /**
     * The expiry date as typed in the expiry field, "MM/YY"; e.g. month 3 and year 2027 give
     * "03/27".
     */
    fun createDateStringFromIntegerInput(month: Int, year: Int): String {
        // Only the last two digits of the year are kept, so 27 and 2027 both give "27", and month
        // 12 with year 2030 gives "12/30".
        return String.format(Locale.US, "%02d/%02d", month, year % 100)
    }

    /**
     * Saves the card for later payments by confirming the SetupIntent of clientSecret with the
     * shop's Stripe key; Stripe reports the result to the fragment's onActivityResult.
     */
    fun addCard(card: Card, clientSecret: String, fragment: Fragment) {
        // The !! throws if the payment services have not been loaded, so call this only after they
        // have been.
        val stripe = Stripe(
            GBApplication.getAppContext(),
            CommerceRepository.getInstance().paymentServices.value!!.stripePublicKey
        )
        stripe.confirmSetupIntent(fragment, ConfirmSetupIntentParams.create(card.toPaymentMethodsParams(), clientSecret))
    }

    private fun getCardBrand(brand: String?): CardBrand {
        // The first brand in enum order wins, with case ignored, so "VISA" and "visa" both match
        // Visa. A null name matches nothing and gives Unknown.
        return CardBrand.values().firstOrNull {
            it.displayName.equals(brand, ignoreCase = true) || it.code.equals(brand, ignoreCase = true)
        } ?: CardBrand.Unknown
    }
}
