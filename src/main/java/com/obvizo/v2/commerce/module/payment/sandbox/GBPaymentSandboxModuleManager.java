/*
 * Provides one shared manager for the sandbox payment module, created on the first getInstance
 * call and reused afterwards. Its overrides give AbsBaseModuleManager the bridge class name and
 * the module name, and the type parameter ties it to IPaymentSandboxModuleInterface.
 */
package com.obvizo.v2.commerce.module.payment.sandbox;

import com.obvizo.v2.commerce.module.payment.sandbox.interfaces.IPaymentSandboxModuleInterface;
import com.obvizo.v2.modules.AbsBaseModuleManager;

public class GBPaymentSandboxModuleManager extends AbsBaseModuleManager<IPaymentSandboxModuleInterface> {

    private static GBPaymentSandboxModuleManager instance;

    public static final GBPaymentSandboxModuleManager getInstance()
    {
        if (instance == null)
        {
            instance = new GBPaymentSandboxModuleManager();
        }
        return instance;
    }

    @Override
    protected String getBridgeClassName() {
        return "com.obvizo.v2.payment.sandbox.module.GBPaymentSandboxModuleBridge";
    }

    @Override
    protected String getModuleName() {
        return "GBPaymentSandboxModule";
    }
}
