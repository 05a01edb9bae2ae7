package ln.source.java;

/** Stands in for the framework type {@code ln.source.java.AbstractDynamicJava}. */
public interface AbstractDynamicJava {
}
