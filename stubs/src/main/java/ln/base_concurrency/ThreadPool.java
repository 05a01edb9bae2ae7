package ln.base_concurrency;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/** Stands in for the framework type {@code ln.base_concurrency.ThreadPool}: background tasks on a shared pool of daemon threads. */
public final class ThreadPool {

	private static final ThreadPool INSTANCE = new ThreadPool();

	private final AtomicInteger threadNumber = new AtomicInteger();
	private final ExecutorService executor = Executors.newCachedThreadPool(task -> {
		Thread thread = new Thread(task, "ThreadPool-" + threadNumber.incrementAndGet());
		thread.setDaemon(true);
		return thread;
	});

	private ThreadPool() {
	}

	public static ThreadPool getInstance() {
		return INSTANCE;
	}

	/** Runs {@code task} in the background; the future gives its result. */
	public <T> Future<T> submit(Callable<T> task) {
		return executor.submit(task);
	}

	/** Runs {@code task} in the background. */
	public void schedule(Runnable task) {
		executor.execute(task);
	}
}
