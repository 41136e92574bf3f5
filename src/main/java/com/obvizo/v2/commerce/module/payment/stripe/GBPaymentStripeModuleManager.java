/*
 * Provides one shared module manager for Stripe payments, typed to the Stripe payment interface,
 * and gives the base manager the bridge class name and the module name through its two overrides.
 */
package com.obvizo.v2.commerce.module.payment.stripe;

import com.obvizo.v2.commerce.module.payment.stripe.interfaces.IPaymentStripeModuleInterface;
import com.obvizo.v2.modules.AbsBaseModuleManager;

public class GBPaymentStripeModuleManager extends AbsBaseModuleManager<IPaymentStripeModuleInterface> {

    private static GBPaymentStripeModuleManager instance;

    /**
     * Creates the instance on the first call, and later calls return that same object.
     */
    public static final GBPaymentStripeModuleManager getInstance(){
        if(instance == null){
            instance = new GBPaymentStripeModuleManager();
        }
        return instance;
    }

    @Override
    protected String getBridgeClassName() {
        return "com.obvizo.v2.payment.stripe.module.GBPaymentStripeModuleBridge";
    }

    @Override
    protected String getModuleName() {
        return "GBPaymentStripeModule";
    }

}
