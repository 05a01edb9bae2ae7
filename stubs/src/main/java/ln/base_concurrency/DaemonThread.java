package ln.base_concurrency;

/** Stands in for the framework type {@code ln.base_concurrency.DaemonThread}. */
public abstract class DaemonThread {
}
