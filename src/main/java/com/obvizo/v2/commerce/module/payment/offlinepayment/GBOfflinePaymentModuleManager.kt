/*
 * Singleton manager typed to the offline payment interface. It overrides only the bridge class
 * name and the module name, both fixed strings.
 */
package com.obvizo.v2.commerce.module.payment.offlinepayment

import com.obvizo.v2.commerce.module.payment.offlinepayment.interfaces.IOfflinePaymentModuleInterface
import com.obvizo.v2.modules.AbsBaseModuleManager

object GBOfflinePaymentModuleManager : AbsBaseModuleManager<IOfflinePaymentModuleInterface>() {

    override fun getBridgeClassName(): String = "com.obvizo.v2.payment.offlinepayment.module.GBOfflinePaymentModuleBridge"

    override fun getModuleName(): String = "GBOfflinePaymentModule"
}
