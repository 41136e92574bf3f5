/*
 * Turns commerce settings into display text: translated order statuses, prices with currency and
 * separators, weights with units, the tax-mode label, the default country and the shop time zone.
 * Most helpers read the repository's current commerce-infos LiveData value on each call. When that
 * value is null they fall back to plain or device-locale output, so results change once the infos
 * are loaded. Price output goes through getFormattedPrice, which builds a DecimalFormat from the
 * shop's price format and then places the currency code or symbol.
 */
package com.obvizo.v2.commerce.core.data;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod;
import com.obvizo.v2.core.data.languages.Languages;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.TimeZone;

public class CommerceUtils {


    /**
     * This method will return the translated status for the desired Order status / Order Shipping Type.
     * @param statusType Type of status of the order
     * @param orderShippingType Type of shipping of the order
     * @return The string corresponding to the translation of the status of the order (Delivered, Delivering, etc...)
     */
    public static String getStatus(GBOrder.GBOrderStatusType statusType, GBShippingMethod.ShippingType orderShippingType)
    {
        // statusType must be non-null, because switching on a null enum throws
        // NullPointerException. orderShippingType may be null; it then matches no
        // shipping-specific branch and the generic text is returned.
        switch (statusType)
        {
            case EXPIRED:
                return Languages.getCommerceOrderStatusExpired();
            case ONGOING:
                return Languages.getCommerceOrderStatusOngoing();
            case CANCELLED:
                return Languages.getCommerceOrderStatusCancelled();
            case PAID:
                return Languages.getCommerceOrderStatusPaid();
            case RECOVERED:
                return Languages.getCommerceOrderStatusRecovered();
            case REFUND:
                return Languages.getCommerceOrderStatusRefund();
            // Only DELIVERED, FULFILLED and PENDING vary with the shipping type; every other
            // status ignores it.
            case DELIVERED:
                if(orderShippingType == GBShippingMethod.ShippingType.PICKUP)
                    return Languages.getCommerceOrderStatusDeliveredLocalPickup();
                else
                    return Languages.getCommerceOrderStatusDelivered();
            case FULFILLED:
                // FULFILLED has three outcomes: ZIPCODE orders read as delivering, PICKUP orders
                // as fulfilled for local pickup, and any other type, including null, as plain
                // fulfilled.
                if(orderShippingType == GBShippingMethod.ShippingType.ZIPCODE)
                    return Languages.getCommerceOrderStatusDelivering();
                else if(orderShippingType == GBShippingMethod.ShippingType.PICKUP)
                    return Languages.getCommerceOrderStatusFulfilledLocalPickup();
                else
                    return Languages.getCommerceOrderStatusFulfilled();
            case PENDING:
                if(orderShippingType == GBShippingMethod.ShippingType.PICKUP)
                    return Languages.getCommerceOrderStatusPendingLocalPickup();
                else
                    return Languages.getCommerceOrderStatusPending();
			case OFFLINEPAYMENT:
				return Languages.getCommerceOrderStatusOfflinePayment();
            // Any status without a case here yields an empty string rather than an error.
            default:
                return "";
        }
    }

    /**
     * @param price Price with no currency (will be formatted)
     * @return The formatted price
     */
    public static String getFormattedPrice(double price)
    {
        // The repository's LiveData value may be null, in which case the overload returns the bare
        // number.
        GBCommerceBaseInfos commerceBaseInfos = CommerceRepository.getInstance().getCommerceInfos().getValue();

        return CommerceUtils.getFormattedPrice(commerceBaseInfos, price);
    }

    public static String getFormattedPrice(GBCommerceBaseInfos commerceBaseInfos, double price) {

        // Without infos there is no format and no currency, so 12.5 becomes "12.5".
        if (commerceBaseInfos == null) {
            return String.valueOf(price);
        }

        DecimalFormat df = getPriceDecimalFormat(commerceBaseInfos);
        String formattedPrice = df.format(price);

        String currency;

        // A non-empty display symbol takes precedence over the currency code.
        if (Utils.isStringValid(commerceBaseInfos.currency_display_symbol)) {
            currency = commerceBaseInfos.currency_display_symbol;
        } else {
            currency = commerceBaseInfos.currency;
        }

        String currencyPosition = commerceBaseInfos.price_format != null ? commerceBaseInfos.price_format.currency_position : null;
        // Example: price 1234.5, precision 2, default separators, symbol "$" and LEFT give "$ 1
        // 234.50", while RIGHT gives "1 234.50 $". A missing price_format or any other position
        // value leaves the number without currency.
        switch (currencyPosition != null ? currencyPosition : "") {

            case "LEFT":
                formattedPrice = currency + " " + formattedPrice;
                break;

            case "RIGHT":
                formattedPrice = formattedPrice + " " + currency;
                break;

            default:
                break;
        }

        return formattedPrice;
    }

    /**
     * Present the complete formatted weight
     * @param weight Weight with no unit (will be added)
     * @return The formatted weight
     */
    public static String getFormattedWeight(double weight)
    {
        // Weight uses plain Double text, not the price format. 2.0 with unit kg gives "2.0 kg";
        // without infos or a valid unit it stays "2.0".
        String weightString = String.valueOf(weight);

        GBCommerceBaseInfos commerceBaseInfos = CommerceRepository.getInstance().getCommerceInfos().getValue();

        if (commerceBaseInfos == null) {
            return weightString;
        }

        String weightUnit = commerceBaseInfos.weight_unit;

        if(Utils.isStringValid(weightUnit))
        {
            weightString = weightString + " " + weightUnit;
        }

        return weightString;
    }

    /**
     * Builds the decimal format used to present prices
     * @param infos Infos will be used for find the right number format settings
     * @return the DecimalFormat instance
     */
    private static DecimalFormat getPriceDecimalFormat(GBCommerceBaseInfos infos){
        // This format is kept when price_format is null, so grouping and decimals then follow the
        // device locale.
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault()); //Default value


        if (infos.price_format != null) {

            //Creating decimal symbols
            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            // Only the first character of each configured separator is used. A null or empty value
            // falls back to '.' for decimals and a space for thousands.
            dfs.setDecimalSeparator(infos.price_format.decimal_sep != null && !infos.price_format.decimal_sep.isEmpty() ? infos.price_format.decimal_sep.charAt(0) : '.');
            dfs.setGroupingSeparator(infos.price_format.thousand_sep != null && !infos.price_format.thousand_sep.isEmpty() ? infos.price_format.thousand_sep.charAt(0) : ' ');

            StringBuilder pattern = new StringBuilder();

            // Precision 3 builds the pattern "#.###"; precision 0 or less leaves the pattern
            // empty.
            if(infos.price_format.decimal_precision > 0){
                //Making format pattern
                pattern.append("#.");
                for (int i = 0; i < infos.price_format.decimal_precision; i++){
                    pattern.append("#");
                }
            }

            //Applying the format pattern
            df = new DecimalFormat(pattern.toString(), dfs);
            // Grouping is switched on explicitly because the pattern has no grouping separator.
            // Size 3 groups by thousands, so 1234567 with the default separator prints as "1 234
            // 567" before any decimals.
            df.setGroupingSize(3);
            df.setGroupingUsed(true);
            // Setting both the minimum and the maximum to the precision fixes the number of
            // decimals and pads with zeros. With precision 2, 3.5 prints as "3.50" and 3.456
            // rounds to "3.46".
            df.setMinimumFractionDigits(infos.price_format.decimal_precision);
            df.setMaximumFractionDigits(infos.price_format.decimal_precision);
        }

        return df;
    }

    public static boolean hasShippingTaxes()
    {
        // Returns false without consulting any commerce data.
        return false;
    }

    /**
     * @return The tested modes of taxes for the shop
     */
    public static String getTaxesModeString()
    {
        GBCommerceBaseInfos commerceInfos = CommerceRepository.getInstance().getCommerceInfos().getValue();

        if (commerceInfos != null) {
            // Only TAX_INCL gives the tax-included label. TAX_EXCL, UNKNOWN, any other value and
            // missing infos all fall through to the tax-excluded label.
            switch (commerceInfos.tax_mode) {
                case TAX_INCL:
                    return Languages.getCommerceCheckoutTaxesIncl();
                case TAX_EXCL:
                case UNKNOWN:
                default:
                    break;
            }
        }
        return Languages.getCommerceCheckoutTaxesExcl();
    }

    /**
     * @return The shop's country if set or by default, the locale default country.
     */
    public static String getDefaultCountryString() {
        // Starts from the device locale's country, named in that locale's own language. It is
        // replaced only when the shop address holds a country that isStringNonNull accepts.
        String defaultCountry = Locale.getDefault().getDisplayCountry(Locale.getDefault());

        GBCommerceBaseInfos commerceInfos = CommerceRepository.getInstance().getCommerceInfos().getValue();

        if (commerceInfos != null) {
            if (Utils.isStringNonNull(commerceInfos.commerce_address.country)) {
                defaultCountry = commerceInfos.commerce_address.country;
            }
        }

        return defaultCountry;
    }

    public static TimeZone getShopTimeZone() {
        if(CommerceRepository.getInstance().getCommerceInfos().getValue() != null) {
            String shopTimeZoneRegion = CommerceRepository.getInstance().getCommerceInfos().getValue().gbCommerceTimezone.getRegion();
            // An empty region keeps the device zone. An ID that TimeZone does not recognise yields
            // GMT rather than an error.
            if(!shopTimeZoneRegion.equalsIgnoreCase("")) {
                return TimeZone.getTimeZone(shopTimeZoneRegion);
            }
        }

        return TimeZone.getDefault();
    }
}
