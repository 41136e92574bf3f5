/*
 * Provides one shared manager for the PayPal module, created on the first getInstance call and
 * reused afterwards. Its overrides give AbsBaseModuleManager the bridge class name and the module
 * name, and the type parameter ties the module to IPaymentPaypalModuleInterface.
 */
package com.obvizo.v2.commerce.module.payment.paypal;

import com.obvizo.v2.commerce.module.payment.paypal.interfaces.IPaymentPaypalModuleInterface;
import com.obvizo.v2.modules.AbsBaseModuleManager;

public class GBPaymentPaypalModuleManager extends AbsBaseModuleManager<IPaymentPaypalModuleInterface> {

    private static GBPaymentPaypalModuleManager instance;

    public static final GBPaymentPaypalModuleManager getInstance()
    {
        if (instance == null)
        {
            instance = new GBPaymentPaypalModuleManager();
        }
        return (GBPaymentPaypalModuleManager) instance;
    }

    @Override
    protected String getBridgeClassName() {
        return "com.obvizo.v2.payment.paypal.module.GBPaymentPaypalModuleBridge";
    }

    @Override
    protected String getModuleName() {
        return "GBPaymentPaypalModule";
    }
}
