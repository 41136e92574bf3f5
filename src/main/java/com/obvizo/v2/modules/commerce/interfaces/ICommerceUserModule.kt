package com.obvizo.v2.modules.commerce.interfaces

import com.obvizo.v2.core.users.data.GBApiUserManager

/**
 * [ICommerceUserModule] interface
 * use to forward requests to the user commerce module
 */
interface ICommerceUserModule {
    /**
     * Get the commerce module api user manager instance
     * @return [GBApiUserManager] the module api user manager instance
     */
    fun getCommerceApiUserManagerInstance(): GBApiUserManager?

    /**
     * Refresh the anonymous jwt token
     */
    fun refreshAnonymJWToken(): Boolean

    /**
     * Refresh the token Sync
     */
    fun refreshTokenSync(): Boolean

}
