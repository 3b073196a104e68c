/*
 * Optional international features that a channel can return from ddCallInterApi, whose default
 * returns null: event tracing, user login and logout logging, push listener, language, game
 * center, social binding, extra permissions and game server entry and exit.
 */
package com.wellaza.sdk.core;

import android.content.Context;

import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.proguardkeep.Proguard;

import java.util.ArrayList;

/**
 * Optional international features, exposed through {@link AbstractSdk#ddCallInterApi()}.
 */
public interface InternationlApi extends Proguard {

    void biTraceEvent(String eventName, String parameters);

    void endGameServer();

    void registerPushNotificationListener();

    void setSDKLanguage(DDSdk.Languages language);

    void showGameCenter();

    void startGameServer();

    void setExtraPermission(Context ctx, ArrayList<String> list);

    void bindSocial(DDSdk.LoginType loginType);

    void logNewUser(String userId);

    void logUserLogin(String userId);

    void logUserLogout();

    void adjustTraceEvent(String eventToken);
}
