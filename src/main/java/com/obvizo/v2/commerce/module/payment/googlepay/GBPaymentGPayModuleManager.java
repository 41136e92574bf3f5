/*
 * Provides one shared manager for the Google Pay module, created on the first getInstance call and
 * reused afterwards. Its overrides give AbsBaseModuleManager the bridge class name and the module
 * name, and the type parameter ties the module to IPaymentGPayModuleInterface.
 */
package com.obvizo.v2.commerce.module.payment.googlepay;

import com.obvizo.v2.commerce.module.payment.googlepay.interfaces.IPaymentGPayModuleInterface;
import com.obvizo.v2.modules.AbsBaseModuleManager;

public class GBPaymentGPayModuleManager extends AbsBaseModuleManager<IPaymentGPayModuleInterface> {

    private static GBPaymentGPayModuleManager instance;

    public static final GBPaymentGPayModuleManager getInstance()
    {
        if (instance == null)
        {
            instance = new GBPaymentGPayModuleManager();
        }
        return (GBPaymentGPayModuleManager) instance;
    }

    @Override
    protected String getBridgeClassName() {
        return "com.obvizo.v2.payment.gpay.module.GBPaymentGPayModuleBridge";
    }

    @Override
    protected String getModuleName() {
        return "GBPaymentGPayModule";
    }
}
