package ln.base_concurrency;

/** Stands in for the framework type {@code ln.base_concurrency.ThreadPool}. */
public class ThreadPool {
}
