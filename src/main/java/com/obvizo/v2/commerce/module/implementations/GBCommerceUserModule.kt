/*
 * Exposes the commerce user manager singleton and hands both token refreshes to it. Each call
 * fetches instance() anew, and the Boolean results come back unchanged.
 */
package com.obvizo.v2.commerce.module.implementations

import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.modules.commerce.interfaces.ICommerceUserModule

class GBCommerceUserModule : ICommerceUserModule {
    override fun getCommerceApiUserManagerInstance(): GBApiUserManager{
        return GBApiCommerceUserManager.instance()
    }

    override fun refreshTokenSync(): Boolean {
        return GBApiCommerceUserManager.instance().doRefreshTokenSync()
    }

    override fun refreshAnonymJWToken(): Boolean {
        return GBApiCommerceUserManager.instance().doRefreshAnonymJWToken()
    }
}
