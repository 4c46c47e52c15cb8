/*
 * Provides one shared pool of three threads, so at most three ServiceErnie requests run at once.
 */
package com.quavivex.android.luckchick.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServiceUtils {

	static ExecutorService mThreadPool = Executors.newFixedThreadPool(3);
	
	public static synchronized ExecutorService getThreadPool(){
		return mThreadPool;
	}
	
}
