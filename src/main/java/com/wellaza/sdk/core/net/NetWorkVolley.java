/*
 * Holds one static request queue, built with a 1 MB disk cache in the app's cache directory and
 * started as soon as the singleton is created. addRquest queues requests on it.
 */
package com.wellaza.sdk.core.net;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.ddvolley.Request;
import com.wellaza.sdk.ddvolley.RequestQueue;
import com.wellaza.sdk.ddvolley.toolbox.BasicNetwork;
import com.wellaza.sdk.ddvolley.toolbox.DiskBasedCache;
import com.wellaza.sdk.ddvolley.toolbox.HurlStack;

public class NetWorkVolley<T> {

	private static RequestQueue requestQueue;

	private NetWorkVolley() {
        BasicNetwork network = new BasicNetwork(new HurlStack());
        // DDSDKCore must already hold a context before the first getINSTANCE, because getCacheDir
        // is called on it.
        DiskBasedCache cache = new DiskBasedCache(DDSDKCore.getInstance().getContext().getCacheDir(), 1024 * 1024); // 1M
        requestQueue = new RequestQueue(cache, network, 6);
        requestQueue.start();
	}

	private static NetWorkVolley INSTANCE = null;

	public static NetWorkVolley getINSTANCE() {
		if (INSTANCE == null) {
			synchronized (NetWorkVolley.class) {
				if (INSTANCE == null) {
					INSTANCE = new NetWorkVolley();
				}
			}
		}
		return INSTANCE;
	}

	public void addRquest(Request<T> request) {
		if (requestQueue == null) {
			BasicNetwork network = new BasicNetwork(new HurlStack());
			requestQueue = new RequestQueue(null, network);
			requestQueue.start();
		}
		requestQueue.add(request);
	}
}
