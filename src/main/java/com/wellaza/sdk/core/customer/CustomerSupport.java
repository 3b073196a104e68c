package com.wellaza.sdk.core.customer;

import com.helpshift.Core;
import com.wellaza.sdk.core.DDSDKCore;

import org.json.JSONObject;

/**
 * Customer support (FAQs, conversation, unread count) through the Helpshift SDK. DDSdk calls init
 * only when that SDK is present (PermissionUtil.isHelpShiftValiable); until then every other call
 * does nothing, so a game without it is not affected.
 */
public class CustomerSupport {

    private static final CustomerSupport INSTANCE = new CustomerSupport();

    private volatile boolean mInited = false;
    private Delegate mDelegate;

    private CustomerSupport() {
    }

    public static CustomerSupport getInstance() {
        return INSTANCE;
    }

    /**
     * @param config the "helpshift" settings: api_key, domain, app_id
     */
    public void init(JSONObject config) {
        Core.install(DDSDKCore.getInstance().getContext().getApplicationContext(), config.optString("api_key"),
                config.optString("domain"), config.optString("app_id"));
        mInited = true;
    }

    public void showFAQs() {
        if (mInited) {
            Core.showFAQs(DDSDKCore.getInstance().getActivity());
        }
    }

    public void showConversation() {
        if (mInited) {
            Core.showConversation(DDSDKCore.getInstance().getActivity());
        }
    }

    /**
     * The count reaches the delegate set through setDelegate; without one it is dropped.
     */
    public void requestUnreadCount(boolean fromServer) {
        if (mInited) {
            Core.requestUnreadCount(fromServer, new Core.UnreadCountListener() {
                @Override
                public void onUnreadCount(int count) {
                    if (mDelegate != null) {
                        mDelegate.unreadCount(count);
                    }
                }
            });
        }
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }
}
