/*
 * Keeps one shared executor that runs GHttpClient requests on pooled threads and remembers the
 * latest client. Starting a new request cancels the previous one if it is still running.
 */
package ra.genius.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import ra.genius.net.http.GHttpClient;

/**
 * Runs clients off the main thread. A new request replaces the one started before it.
 */
public class GExecutor {

	private static GExecutor sInstance;

	private ExecutorService mExecutor = Executors.newCachedThreadPool();

	private GHttpClient mClient;

	private Future<?> mFuture;

	public static synchronized GExecutor getInstance() {
		if (sInstance == null) sInstance = new GExecutor();
		return sInstance;
	}

	public synchronized void cancelAndExecute(final GHttpClient client) {
		// mClient is set together with mFuture, so it is non-null here; a request that has already
		// finished is left alone.
		if (mFuture != null && !mFuture.isDone()) mClient.cancel();
		mClient = client;
		mFuture = mExecutor.submit(new Runnable() {
			public void run() {
				client.excute();
			}
		});
	}
}
