package com.wellaza.sdk.ddvolley.toolbox;

import android.content.Context;

import com.wellaza.sdk.ddvolley.RequestQueue;

import java.io.File;

/**
 * Makes started request queues.
 */
public class Volley {

	/**
	 * A started queue over {@link HurlStack} with a cache directory "volley" in the app's cache
	 * directory.
	 */
	public static RequestQueue newRequestQueue(Context context) {
		File cacheDir = new File(context.getCacheDir(), "volley");
		RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir, 5 * 1024 * 1024), new BasicNetwork(new HurlStack()));
		queue.start();
		return queue;
	}
}
