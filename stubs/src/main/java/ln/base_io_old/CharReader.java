package ln.base_io_old;

/** Stands in for the framework type {@code ln.base_io_old.CharReader}. */
public class CharReader {
}
