/*
 * Stand-in for com.valbetor.funcpub.util.concurrence.ConcurrenceTools: runs task groups on a
 * fixed pool of threads; finishWaiting blocks until everything submitted so far has ended, after
 * which more groups can be added.
 */
package com.valbetor.funcpub.util.concurrence;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class ConcurrenceTools {

	private static final Logger log = Logger.getLogger(ConcurrenceTools.class);

	private final ExecutorService pool;
	private final List<Future<?>> running = new ArrayList<Future<?>>();

	public ConcurrenceTools(int threads) throws ConcurrenceNumberException {
		if (threads <= 0) {
			throw new ConcurrenceNumberException("Invalid thread count: " + threads);
		}
		final AtomicInteger seq = new AtomicInteger();
		pool = Executors.newFixedThreadPool(threads, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "concurrence-" + seq.incrementAndGet());
				t.setDaemon(true);
				return t;
			}
		});
	}

	public synchronized void addTask(TaskGroup group) throws ConcurrenceNumberException {
		for (Runnable unit : group.units()) {
			running.add(pool.submit(unit));
		}
	}

	public void finishWaiting() throws ConcurrenceNumberException {
		List<Future<?>> waiting;
		synchronized (this) {
			waiting = new ArrayList<Future<?>>(running);
			running.clear();
		}
		for (Future<?> f : waiting) {
			try {
				f.get();
			} catch (ExecutionException e) {
				log.error("Task failed", e.getCause());
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
