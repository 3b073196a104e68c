/*
 * Declares only the callback interfaces and result enums that the game implements or receives;
 * none of this code runs here, and the SDK calls these methods to report results back.
 */
package com.wellaza.sdk.core.openApi;

import com.wellaza.sdk.core.proguardkeep.Proguard;

/**
 * Callbacks and result types that the game hands to DDSdk.
 */
public interface SDKInterface extends Proguard {

    /**
     * Registered once through ddOpenRegisterInitCallBack; receives init, logout and account-switch
     * results.
     */
    public interface InitCallBack {
        void initSucceed(String msg);

        void initFailed(String msg);

        void LogoutSucceed();

        void LogoutFailed(String msg);

        void switchAccount(boolean isSuccess, String uid, String session, String msg);

        void commonCallBack(String msg);
    }

    public interface LoginCallBack {
        void succeed(String uid, String token, String msg);

        void failed(String msg);

        void cancelled();
    }

    public interface PayCallBack {
        void succeed(String orderId, String msg);

        void failed(String msg);

        void cancelled(String msg);

        void ordered(String orderId);
    }

    public interface LogoutCallBack {
        void succeed();

        void failed(String msg);
    }

    public interface ExitCallBack {
        void onGameHasExitView();

        void onChannelHasExitView();
    }

    public interface CompleteCallBack {
        void onComplete();
    }

    public interface ShareResultCallBack {
        void onResp(SharePlatform platform, ShareRespType type);
    }

    /**
     * Result of the login with the stored platform session.
     */
    public interface OpenUserCallBack {
        void succeed(String uid, String token, String msg);

        void failed(String msg);
    }

    /**
     * These constants are part of the game-facing API, so renaming any of them breaks game code
     * that refers to them.
     */
    public enum SharePlatform {
        QQ, WECHART
    }

    /**
     * Four outcomes are reported to ShareResultCallBack.onResp together with the platform.
     */
    public enum ShareRespType {
        CANNEL, FAIL, SUCCESS, WECHAT_UNINSTALL
    }
}
