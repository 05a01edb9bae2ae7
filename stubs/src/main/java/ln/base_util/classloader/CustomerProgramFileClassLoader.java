package ln.base_util.classloader;

/** Stands in for the framework type {@code ln.base_util.classloader.CustomerProgramFileClassLoader}. */
public class CustomerProgramFileClassLoader {
}
