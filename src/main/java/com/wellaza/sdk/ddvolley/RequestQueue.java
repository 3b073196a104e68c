package com.wellaza.sdk.ddvolley;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs added requests on a pool of worker threads through the {@link Network} and delivers their
 * results and errors on the main thread.
 */
public class RequestQueue {
	private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 4;

	private final BlockingQueue<Request<?>> mNetworkQueue = new LinkedBlockingQueue<Request<?>>();
	private final Network mNetwork;
	private final Handler mDelivery = new Handler(Looper.getMainLooper());
	private final Thread[] mDispatchers;

	/**
	 * The cache is accepted for the callers' sake; responses are not cached.
	 */
	public RequestQueue(Cache cache, Network network, int threadPoolSize) {
		mNetwork = network;
		mDispatchers = new Thread[threadPoolSize];
	}

	public RequestQueue(Cache cache, Network network) {
		this(cache, network, DEFAULT_NETWORK_THREAD_POOL_SIZE);
	}

	/** Starts the worker threads; a second call does nothing. */
	public synchronized void start() {
		for (int i = 0; i < mDispatchers.length; i++) {
			if (mDispatchers[i] == null) {
				mDispatchers[i] = new Thread(new Runnable() {
					@Override
					public void run() {
						dispatchLoop();
					}
				}, "ddvolley-network-" + i);
				mDispatchers[i].setDaemon(true);
				mDispatchers[i].start();
			}
		}
	}

	public <T> Request<T> add(Request<T> request) {
		mNetworkQueue.add(request);
		return request;
	}

	private void dispatchLoop() {
		while (true) {
			Request<?> request;
			try {
				request = mNetworkQueue.take();
			} catch (InterruptedException e) {
				return;
			}
			execute(request);
		}
	}

	private <T> void execute(final Request<T> request) {
		Response<T> response;
		try {
			response = request.parseNetworkResponse(mNetwork.performRequest(request));
		} catch (VolleyError e) {
			response = Response.error(e);
		} catch (RuntimeException e) {
			// e.g. a body that can't be built: the request fails instead of the worker thread
			response = Response.error(new VolleyError(e));
		}
		final Response<T> result = response;
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				if (result.isSuccess()) {
					request.deliverResponse(result.result);
				} else {
					request.deliverError(result.error);
				}
			}
		});
	}
}
