package com.obvizo.v2.commerce.core.users.data;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Lazily created singleton that keeps the current JWT in memory and in GBApiUserManager's storage.
 */
public class JWTokenManager {

    private static JWTokenManager instance;

    private String currentJwToken;

    private JWTokenManager(){
        // Loads the persisted token once, when the singleton is first created.
        this.currentJwToken = GBApiUserManager.instance().getSavedJWT();
    }

    /**
     * The lazy init is unsynchronised, so concurrent first calls may each build an instance.
     */
    public static JWTokenManager instance() {
        if(instance == null){
            instance = new JWTokenManager();
        }
        return instance;
    }

    public String getCurrentJwToken() {
        return currentJwToken;
    }

    public void saveJWTToken(String currentJwToken) {
        this.currentJwToken = currentJwToken;
        GBApiUserManager.instance().saveJWT(currentJwToken);
    }

    public boolean hasJWToken(){
        return Utils.isStringValid(currentJwToken);
    }

    /**
     * Will try to renew a JWToken (call either the I'm logged in request, or the anonymous jwt request)
     * If the renewing failed, we clean the JWToken, @see cleanToken
     * @return true if a new JWToken was obtained
     */
    public boolean renewTokenSync(){
        // Outside a commerce app with the module active, renewal never happens and the stored
        // token is left as it is.
        if(GBCommerceModuleManager.getInstance().isModuleActivated() && GBApiUserManager.isCommerceAPI()) {
            boolean isOk;
            // A logged-in user refreshes a user token; everyone else asks for an anonymous one.
            if (GBCommerceModuleManager.getInstance().getBridgeImplementation().getCommerceUserModule().getCommerceApiUserManagerInstance().isLoggedIn()) {
                isOk = GBCommerceModuleManager.getInstance().getBridgeImplementation().getCommerceUserModule().refreshTokenSync();
            } else {
                isOk = askAnonymousJwtSync();
            }
            if(!isOk){
                // we need to "reset" the token
                cleanToken();
            }
            return isOk;
        }
        return false;
    }

    /**
     * clean current JWToken (whether it's been used for a logged in user, or just an anonymous one)
     */
    public void cleanToken(){
        // Stored as an empty string, not null, so hasJWToken reports false afterwards.
        currentJwToken = "";
        saveJWTToken(currentJwToken);
    }

    /**
     * Get the final headers needed for a Call on the Commerce API with a JWToken
     * @return headers needed
     */
    public Map<String, String> getJWTHeaders(){
        Map<String, String> headers = new HashMap<>();

        // With no token, no JWT headers at all are sent.
        if(hasJWToken()){
            headers.put("JWT", currentJwToken);
            // A valid user is identified by user id, otherwise by device UDID.
            if(GBAppUser.instance().isValid()){
                headers.put("JWT-User-Id", GBAppUser.instance().getUserId());
            } else {
                headers.put("JWT-Uuid", StatsManager.getInstance().getDeviceUdid());
            }
        }

        return headers;
    }


    public boolean askAnonymousJwtSync(){
        boolean isOk = false;
        if(GBCommerceModuleManager.getInstance().isModuleActivated()){
            isOk = GBCommerceModuleManager.getInstance().getBridgeImplementation().getCommerceUserModule().refreshAnonymJWToken();
        }
        return isOk;
    }
}
