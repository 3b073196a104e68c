package com.wellaza.sdk.core.param;

import java.util.HashMap;

/**
 * Base parameters with support for extra parameters.
 */
public abstract class BaseParams {
    protected BaseParams() {}

    /**
     * Add extra parameters
     * @param params extraParams
     * @return HashMap
     */
    protected abstract HashMap<String,String> addExtraParams(HashMap<String,String> params);

    /**
     * Get extra parameters
     * @return Extra params
     */
    public HashMap<String,String> getExtraParams(){
        // Each call hands the subclass a new empty map, so nothing from an earlier call is in the
        // map passed in.
        return addExtraParams(new HashMap<String,String>());
    }
}
