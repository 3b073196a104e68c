package com.wellaza.sdk.core.util;

import com.wellaza.sdk.core.DDSDKCore;

public class NetWorkUtil {

    /**
     * Whether any network is up, for the context DDSDKCore holds.
     */
    public static boolean isNetworkConnected() {
        return SystemUtil.getNetworkState(DDSDKCore.getInstance().getContext()) != SystemUtil.NETWORN_NONE;
    }
}
