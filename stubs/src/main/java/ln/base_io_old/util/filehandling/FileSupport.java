package ln.base_io_old.util.filehandling;

/** Stands in for the framework type {@code ln.base_io_old.util.filehandling.FileSupport}. */
public class FileSupport {
}
