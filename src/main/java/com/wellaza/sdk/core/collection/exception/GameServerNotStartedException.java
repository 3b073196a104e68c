/*
 * Unchecked exception for BI use before ObterexSDK.startGameServer() has run; building one also
 * logs an error saying that call is needed once the game role has entered the game.
 */
package com.wellaza.sdk.core.collection.exception;

import android.util.Log;

/**
 * 未调用 ObterexSDK.startGameServer() 时抛出的异常
 */

public class GameServerNotStartedException extends RuntimeException{
	
	private static String LOG_TAG = GameServerNotStartedException.class.getSimpleName();
	public GameServerNotStartedException() {
		super("ObterexSDK.startGameServer() 方法没有被调用，bi无法使用");
		Log.e(LOG_TAG, "error:ObterexSDK.startGameServer()方法没有被调用，bi无法使用。"
				+ "该方法需要游戏角色进入游戏后调用一次");
	}
}
