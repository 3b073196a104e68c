/*
 * Groups the callback contracts for init, login, logout, payment, custom money requests,
 * completion and exit as nested interfaces. The outer interface extends Proguard, and the nested
 * interfaces are reached through it.
 */
package com.wellaza.sdk.core.callback;

import com.wellaza.sdk.core.param.BaseLoginParams;
import com.wellaza.sdk.core.proguardkeep.Proguard;

public interface SDKInternalCallBack extends Proguard{

    public interface InitCallBack {
        /**
         * 初始化结果回调
         */
        void initSucceed();

        void initFailed();
    }

    public interface LoginCallBack {

        /**
         * 登陆结束回调
         *
         * @param params
         * @param result
         */
        void succeed(BaseLoginParams params, String result);

        /**
         * @param msg
         */
        void failed(String msg);

        /**
         * 登陆取消
         */
        void cancelled();
    }

    /**
     * 登出回调
     */
    public interface LogoutCallBack {

        void succeed();

        void failed(String msg);

    }

    public interface PayCallBack {

        /**
         * Success carries two ids, orderID and systemOrderId. Failure carries orderID and a
         * message.
         */
        public void succeed(String orderID, String systemOrderId);

        public void failed(String orderID, String msg);
    }

    public interface MoneyCustomeCallBack {

        public void succeed(String message);

        /**
         * Unlike the other failure callbacks, this one also passes an integer error code along
         * with the message.
         */
        public void failed(int ErrorCode, String msg);
    }

    public interface CompleteCallBack {
        public void onComplete();
    }

    /**
     * The two methods tell the caller whether the game's own exit view or the channel's exit view
     * should be shown.
     */
    public interface ExitCallBack {
        public void onGameHasExitView();

        public void onChannelHasExitView();
    }
}
