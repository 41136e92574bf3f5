/*
 * Singleton manager typed to the MercadoPago payment interface. It overrides only the bridge class
 * name and the module name, both fixed strings.
 */
package com.obvizo.v2.commerce.module.payment.mercadopago

import com.obvizo.v2.commerce.module.payment.mercadopago.interfaces.IPaymentMercadoPagoModuleInterface
import com.obvizo.v2.modules.AbsBaseModuleManager

object GBPaymentMercadoPagoModuleManager : AbsBaseModuleManager<IPaymentMercadoPagoModuleInterface>() {

    override fun getBridgeClassName(): String = "com.obvizo.v2.payment.mercadopago.module.GBPaymentMercadoPagoModuleBridge"

    override fun getModuleName(): String = "GBPaymentMercadoPagoModule"
}
