/*
 * Runs submitted tasks on a single worker thread, so they execute one at a time, taken from a
 * LinkedTaskQueue.
 */
package com.prisario.music.widget;

import com.lb.library.image.queue.LinkedTaskQueue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutor {

	private static final BlockingQueue<Runnable> taskQueue = new LinkedTaskQueue<Runnable>();
	private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, taskQueue);

	public static void execute(Runnable task) {
		executor.execute(task);
	}
}
