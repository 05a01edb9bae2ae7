package ln.base_reflection;

/** Stands in for the framework type {@code ln.base_reflection.ReflectionUtil}. */
public class ReflectionUtil {
}
