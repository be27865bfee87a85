/*
 * Runs submitted tasks on one shared fixed pool of four threads; further tasks wait in its queue
 * until a thread is free.
 */
package com.sydalia.portal.threadPpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The portal's pool of worker threads.
 */
public class PortalThreadPool {

	private static final ExecutorService m_pool = Executors.newFixedThreadPool(4);

	public static void runThreads(Runnable thread) {
		m_pool.execute(thread);
	}
}
