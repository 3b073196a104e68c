package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ open SDK's result listener (not the real one): receives the outcome of a share or login.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
